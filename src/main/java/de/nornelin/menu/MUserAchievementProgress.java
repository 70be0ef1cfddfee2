package de.nornelin.menu;

/**
 * Type of a separate achievement progress store. This game keeps the progress inside MUser
 * (getProgress), so the factory makes none.
 */
public class MUserAchievementProgress {
}
