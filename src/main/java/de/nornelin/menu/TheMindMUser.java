/*
 * A player record that adds an AI level, an avatar image reference, counters for games, wins and
 * points, and a Glicko-2 rating, deviation and volatility. getAdditionalData writes these values
 * as one space-separated string. fromAdditionalData restores them by position from an array in the
 * same order. Rating values are refreshed from a Glicko2 object and combined into a single ranking
 * number. getKiLevel and toString read the inherited bot and name fields rather than the fields
 * declared here.
 */
package de.nornelin.menu;

import de.nornelin.game.Glicko2;
import de.nornelin.nativ.Nativ;

import org.json.JSONObject;

public class TheMindMUser extends MUser {

	private static final long serialVersionUID = 4792350093515388275L;
	public int kiLevel;
	private static final String[] names = { "M\u00c3\u00a4dchen", "Reisende", "Lady", "Schaffner", "Kontroleur", "Baron",
			"Lokf\u00c3\u00bchrer" };
	public String avatarImage = "";
	int anzSpiele = 0;
	int anzSiege = 0;
	int anzPunkte = 0;
	public double ratingGlicko = 1500;
	public double ratingGlickoDev = 350;
	public double ratingVolatility = 0.06;

	public void init() {
	}

	protected String getAdditionalData() {
		// The fields are joined by single spaces in a fixed order: level, avatar, games, wins,
		// points, rating, deviation, volatility. A null avatar is written as empty text.
		// fromAdditionalData reads the same positions, so the two methods must change together.
		String ret = "" + kiLevel + " " + (avatarImage != null ? avatarImage : "") + " " + anzSpiele + " " + anzSiege
				+ " " + anzPunkte + " " + ratingGlicko + " " + ratingGlickoDev + " " + ratingVolatility;
		return ret;
	}

	@Override
	protected void fromAdditionalData(int version, String[] data) {
		// Each array index maps to one field. A shorter array leaves the remaining fields at their
		// current values, such as the defaults 1500, 350 and 0.06. A counter or rating that does
		// not parse is set to 0 instead of stopping the load.
		for (int i = 0; i < data.length && i < 9; i++) {
			String s = data[i];
			switch (i) {
			case 0:
				kiLevel = Integer.parseInt(data[0]);
				break;
			case 1:
				avatarImage = s;
				break;
			case 2:
				try {
					anzSpiele = Nativ.toInt(s);
				} catch (NumberFormatException e) {
					anzSpiele = 0;
				}
				break;
			case 3:
				try {
					anzSiege = Nativ.toInt(s);
				} catch (NumberFormatException e) {
					anzSiege = 0;
				}
				break;
			case 4:
				try {
					anzPunkte = Nativ.toInt(s);
				} catch (NumberFormatException e) {
					anzPunkte = 0;
				}
				break;
			case 5:
				try {
					ratingGlicko = Nativ.toDouble(s);
				} catch (NumberFormatException e) {
					ratingGlicko = 0;
				}
				break;
			case 6:
				try {
					ratingGlickoDev = Nativ.toDouble(s);
				} catch (NumberFormatException e) {
					ratingGlickoDev = 0;
				}
				break;
			case 7:
				try {
					ratingVolatility = Nativ.toDouble(s);
				} catch (NumberFormatException e) {
					ratingVolatility = 0;
				}
				break;
			}
		}
	}

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void incAnzSpiele() {
		anzSpiele++;
	}

	public void incAnzSiege() {
		anzSiege++;
	}

	public void incAnzPunkte(int n)

	{
		anzPunkte += n;
	}

	/**
	 * Copies the traditional-scale rating, the deviation and the volatility from the given Glicko2
	 * state. userIndex is not read.
	 */
	public void updateGlicko(int userIndex, Glicko2 glicko2) {
		ratingGlicko = glicko2.getTradRating();
		ratingGlickoDev = glicko2.getTradDeviation();
		ratingVolatility = glicko2.getVolatility();
	}

	public String getAvatarImage() {
		return avatarImage;
	}

	public void setAvatarImage(String avatarImage) {
		this.avatarImage = avatarImage;
	}

	public int getAnzSpiele() {
		return anzSpiele;
	}

	public void setAnzSpiele(int anzSpiele) {
		this.anzSpiele = anzSpiele;
	}

	public int getAnzSiege() {
		return anzSiege;
	}

	public void setAnzSiege(int anzSiege) {
		this.anzSiege = anzSiege;
	}

	public int getAnzPunkte() {
		return anzPunkte;
	}

	public void setAnzPunkte(int anzPunkte) {
		this.anzPunkte = anzPunkte;
	}

	/**
	 * With the defaults of rating 1500 and deviation 350, the value is 1500 - 700 + 0.5 = 800.5,
	 * which the cast truncates to 800. The added 0.5 makes the cast round non-negative results to
	 * the nearest integer.
	 */
	public int getRankingValue() {
		// rating minus twice the deviation, rounded
		int ret = (int) (ratingGlicko - 2 * ratingGlickoDev + 0.5);
		return ret;
	}

	/**
	 * @return the ratingGlicko
	 */
	public double getRatingGlicko() {
		return ratingGlicko;
	}

	/**
	 * @param ratingGlicko
	 *            the ratingGlicko to set
	 */
	public void setRatingGlicko(double ratingGlicko) {
		this.ratingGlicko = ratingGlicko;
	}

	/**
	 * @return the ratingGlickoDev
	 */
	public double getRatingGlickoDev() {
		return ratingGlickoDev;
	}

	/**
	 * @param ratingGlickoDev
	 *            the ratingGlickoDev to set
	 */
	public void setRatingGlickoDev(double ratingGlickoDev) {
		this.ratingGlickoDev = ratingGlickoDev;
	}

	/**
	 * @return the ratingVolatility
	 */
	public double getRatingVolatility() {
		return ratingVolatility;
	}

	/**
	 * @param ratingVolatility
	 *            the ratingVolatility to set
	 */
	public void setRatingVolatility(double ratingVolatility) {
		this.ratingVolatility = ratingVolatility;
	}

	public String toString() {
		return name + " (" + bot + ")";
	}

	public String getScreenName() {
		return name;
	}

	public int getKiLevel() {
		// A bot value of -1 or lower gives 0. Any other value gives bot + 1, so bot 0 gives level
		// 1.
		return (bot > -1 ? bot + 1 : 0);
	}

	public JSONObject getFAP(String achievementId) {
		// Looks up this achievement id in the progress object. optJSONObject returns null when the
		// id is absent or its value is not an object.
		return getProgress().optJSONObject(achievementId);
	}
}
