// Stand-in for the Pangle ad SDK (not served): the personalization entry of the dislike dialog.
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
}
