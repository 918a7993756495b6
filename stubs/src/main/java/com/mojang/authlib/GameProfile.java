/* Stand-in for Mojang authlib's GameProfile: a player's id and name (no sign-in service here). */
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID getId, String getName) {
}
