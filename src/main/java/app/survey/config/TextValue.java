/*
 * Wraps one mutable string value that starts as an empty string.
 */
package app.survey.config;

public class TextValue {
    public String value = "";
}
