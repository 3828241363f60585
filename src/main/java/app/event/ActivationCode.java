/*
 * Three outcome constants that ResultEvent carries and EventPoster.postResult posts on the bus.
 */
package app.event;

public enum ActivationCode
{
    CODE_ACTIVATION_FAILED,
    CODE_ACTIVATION_OVERTIME,
    CODE_ACTIVATION_SUCCESS,
}
