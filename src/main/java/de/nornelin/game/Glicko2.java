/*
 * Holds three rating values exactly as given to the constructor; the getters return them
 * unchanged, with no conversion between rating scales.
 */
package de.nornelin.game;

/**
 * A player's Glicko-2 rating in the traditional scale: rating, rating deviation and volatility.
 */
public class Glicko2 {
	double rating, deviation, volatility;

	public Glicko2(double rating, double deviation, double volatility) {
		this.rating = rating;
		this.deviation = deviation;
		this.volatility = volatility;
	}

	public double getTradRating() {
		return rating;
	}

	public double getTradDeviation() {
		return deviation;
	}

	public double getVolatility() {
		return volatility;
	}
}
