/*
 * PeakIntent writes and clears the pin, and trusts it only when its realm and step match where the
 * body stands. NewLife copies the pin and the perfected-realm set between bodies and resets both
 * for a new life.
 */
package com.teldavo.realmexpansion;

import java.util.Collection;
import java.util.Set;

/**
 * Duck interface on the cultivation data holding the pinned peak intent and the realms whose
 * perfection was already paid.
 */
public interface IPeakPin {

    /* ---------- the pin: what was asked, and the step it was asked at ---------- */

    /** The pinned intent's ordinal, or 0 when nothing is pinned. */
    byte realmexp$pinKind();

    /** The realm id the pin was taken at. */
    String realmexp$pinRealm();

    /** The step the pin was taken at. */
    int realmexp$pinStep();

    /** Whether the pinned step was perfect when it was taken. */
    boolean realmexp$pinPerfect();

    /** Sets the pinned intent, realm, step and perfection. */
    void realmexp$pin(byte kind, String realm, int step, boolean perfect);

    /* ---------- perfected realms ---------- */

    /** Whether {@code realm}'s perfection was already paid. */
    boolean realmexp$perfected(String realm);

    /**
     * NewLife.Rules.perfectionPays is the value-only form of the check that reads this ledger.
     */
    void realmexp$markPerfected(String realm);

    /** The paid-realm ledger, read so it can be carried over ({@link NewLife}). */
    Set<String> realmexp$perfectedRealms();

    /**
     * NewLife.write hands the whole carried ledger here just before it writes the pin.
     */
    void realmexp$setPerfectedRealms(Collection<String> realms);
}
