/*
 * Holds an empty main method, so running it does nothing.
 */
package com;

public class readme {

    public static void main(String[] args) {
    }
}
