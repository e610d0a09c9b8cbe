package com.instabug.fatalhangs.model;

/**
 * A fatal hang: when it was detected, and the main thread's stack trace at that moment.
 */
public record c_2(long time, String stackTrace) {
}
