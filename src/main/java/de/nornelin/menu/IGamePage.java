/*
 * Marks the game page; MenuMaster itself asks BackgroundView.isGamePage instead.
 */
package de.nornelin.menu;

/**
 * The page that shows the game board (GamePage).
 */
public interface IGamePage {
	boolean isGamePage();
}
