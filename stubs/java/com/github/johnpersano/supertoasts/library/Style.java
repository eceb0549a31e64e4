/*
 * Small working replacement for SuperToasts 2.0 (com.github.johnpersano:supertoasts), which no
 * registry serves at that version. Only the members this app calls.
 */
package com.github.johnpersano.supertoasts.library;

/**
 * The look a toast starts from; SuperActivityToast's setters change it.
 */
public class Style {

    public int color = 0xFF424242;
    public int textColor = 0xFFFFFFFF;
    public int buttonTextColor = 0xFFFFFFFF;
    public int duration = 2000;
}
