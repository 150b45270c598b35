/*
 * Empty class with no fields or methods.
 */
package com.welritix.extras;

public class Config {
}
