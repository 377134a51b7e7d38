/*
 * Two rating styles to choose between: RATE_US and SMILEY.
 */
package app.rating.model;

public enum RatingType {
    RATE_US,SMILEY;
}
