/*
 * Stand-in for the phone's own API (com.siemens.mp.color_game.LayerManager), which cannot be had
 * off the phone. It hands everything on to the emulator's MIDP 2.0 LayerManager.
 */
package com.siemens.mp.color_game;

public class LayerManager extends javax.microedition.lcdui.game.LayerManager
{
}
