/*
 * Declares an empty timer class with no fields or methods.
 */
package com.galnenix.pomtask;

public class PomodoroTimer {}
