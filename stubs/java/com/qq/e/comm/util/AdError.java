// Stand-in for the GDT ad SDK (not served): an ad error.
package com.qq.e.comm.util;

public class AdError {
}
