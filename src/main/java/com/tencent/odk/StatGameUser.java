package com.tencent.odk;

/**
 * Passed to StatService's report call of the same name; the service reports that it was given one.
 */
public class StatGameUser {
}
