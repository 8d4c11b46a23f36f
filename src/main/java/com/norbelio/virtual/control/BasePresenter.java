/*
 * Presenter contract: a screen calls start to load its contents.
 */
package com.norbelio.virtual.control;

/**
 * A screen's presenter. start loads what the screen shows.
 */
public interface BasePresenter {

    void start();
}
