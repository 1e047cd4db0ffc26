// Stand-in for the dorvanor ad SDK (not served): base of the SDK's ad objects.
package com.dorvanor.sdk;

public abstract class BDAdvanceBaseAppNative {
}
