/* Stand-in for authlib's GameProfile: a player's id and name, only the members ZenaMod calls. */
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {}
