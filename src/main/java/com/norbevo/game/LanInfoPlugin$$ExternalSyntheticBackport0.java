/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.norbevo.game;

public final class LanInfoPlugin$$ExternalSyntheticBackport0 {
}
