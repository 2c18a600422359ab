/*
 * Stand-in for the phone's own API (com.siemens.mp.color_game.Layer), which cannot be had off the
 * phone. The game only names the type; MIDP's Layer cannot be subclassed outside its package, so
 * the layers that are drawn are the Sprite stand-in's.
 */
package com.siemens.mp.color_game;

public abstract class Layer
{
}
