package com.teldavo.realmexpansion.content;

/**
 * Realm Expansion's own dials for the follower system.
 *
 * <p>Every field is volatile so a change made on one thread is seen by the
 * others.</p>
 */
public final class FollowerNumbers {

    private FollowerNumbers() {}

    /** The whole follower system, one switch. */
    public static volatile boolean followers = true;

    /** Favourability at which a cultivator follows. */
    public static volatile int followAtFavorability = 100;

    /** Favourability strictly below which the cultivator parts company. */
    public static volatile int leaveBelowFavorability = 0;

    /** Followers allowed at mortal standing (realm 0). */
    public static volatile int followersAtMortal = 1;

    /** Extra followers per full realm of the player's own standing. */
    public static volatile int followersPerRealm = 1;

    /** How close a follower tries to keep when walking alongside. */
    public static volatile double followDistance = 3.0;

    /** How far behind a follower may fall before he starts the catch-up trot back. */
    public static volatile double catchUpDistance = 24.0;

    /** The catch-up trot's pace, where a walk is 1.0. */
    public static volatile double followPace = 1.15;

    /** Beyond this from his post a stayer walks back; inside it he holds still. */
    public static volatile double stayLeash = 8.0;

    /** Whether a follower takes the player's enemies for their own. */
    public static volatile boolean fightForYou = true;

    /** The reach of a follower's fight on his master's behalf. */
    public static volatile double fightReach = 32.0;

    /** Whether a follower comes along with his master. */
    public static volatile boolean comeAlong = true;

    /** The reach within which a follower comes along with his master. */
    public static volatile double comeAlongReach = 64.0;

    /** Restore every dial to its shipped value. */
    public static void reset() {
        followers = true;
        followAtFavorability = 100;
        leaveBelowFavorability = 0;
        followersAtMortal = 1;
        followersPerRealm = 1;
        followDistance = 3.0;
        catchUpDistance = 24.0;
        followPace = 1.15;
        stayLeash = 8.0;
        fightForYou = true;
        fightReach = 32.0;
        comeAlong = true;
        comeAlongReach = 64.0;
    }
}
