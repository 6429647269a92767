/*
 * Entry activity that takes all of its behavior from MainActivity without changes.
 */
package com.lornevo;

import com.lornevo.engine.MainActivity;

public class Main extends MainActivity {
}
