/*
 * Activity whose creation is handled entirely by the inherited DroidGame.onCreate.
 */
package com.fenratro.chs;

import android.os.Bundle;

import com.dorvivia.engine.DroidGame;

public class GameActivity extends DroidGame{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
