/*
 * Holds the project's group and name as string constants, next to two further constants that are
 * left empty.
 */
package de.brettspielwelt.genericbase;

/**
 * The project's name and group. No key and no push id are made for this build.
 */
public class BswParams {
	public static final String PROJECT_GROUP = "de.nornelin";
	public static final String PROJECT_NAME = "themind";
	public static final String GOOGLE_PUBLIC_KEY = "";
	public static final String GOOGLE_GCM_ID = "";
}
