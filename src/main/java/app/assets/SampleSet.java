/*
 * Names three choices, ONE to THREE, with no data attached.
 */
package app.assets;

public enum SampleSet {

    ONE,

    TWO,

    THREE

}
