/*
 * Declares an empty final class that has no members.
 */
package com.elbetro;

public final class Placeholder {}
