/*
 * Five audio quality levels, sent to native code by ordinal.
 */
package io.dorradex.artalk;

//Audio quality
public enum AudioQuality {
    Low,
    Medium,
    High,
    Ultra,
    HD
}
