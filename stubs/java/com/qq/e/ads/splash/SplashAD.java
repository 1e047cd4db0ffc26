// Stand-in for the GDT ad SDK (not served): a splash ad (the app only declares a field of this type).
package com.qq.e.ads.splash;

public class SplashAD {
}
