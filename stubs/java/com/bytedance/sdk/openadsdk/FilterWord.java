// Stand-in for the Pangle ad SDK (not served): a dislike reason.
package com.bytedance.sdk.openadsdk;

public class FilterWord {
}
