// Stand-in for the row type of generated scoring code (com.dorralin.prediction.Row), which no
// registry serves: it holds a row's string and double predictors for a DRModel's score(Row).
package com.dorralin.prediction;

public class Row {
    public String[] s;
    public double[] d;

    public Row() {
    }
}
