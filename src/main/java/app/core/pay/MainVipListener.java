/*
 * A single hook, checkVipIntro, with no arguments and no result; each implementer decides what the
 * check does.
 */
package app.core.pay;

public interface MainVipListener {
    void checkVipIntro();
}
