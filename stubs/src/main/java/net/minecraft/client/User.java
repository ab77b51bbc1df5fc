/* Stand-in for Minecraft's User (the logged-in session): only the members ZenaMod calls. */
package net.minecraft.client;

public class User {
    private final String name;

    public User(String name) { this.name = name; }

    public String getName() { return name; }
}
