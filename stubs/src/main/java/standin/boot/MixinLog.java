/* Part of the stand-in host: Mixin's log goes to stderr (warnings and up; all levels with -Dmixin.debug). */
package standin.boot;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

final class MixinLog extends LoggerAdapterAbstract {
    private static final boolean VERBOSE = Boolean.getBoolean("mixin.debug") || Boolean.getBoolean("standin.mixinLog");

    MixinLog(String id) { super(id); }

    @Override public String getType() { return "Stand-in host log"; }

    private boolean shown(Level level) {
        return VERBOSE || level == Level.WARN || level == Level.ERROR || level == Level.FATAL;
    }

    @Override public void catching(Level level, Throwable t) {
        if (shown(level)) { System.err.println("[mixin/" + level + "] caught"); t.printStackTrace(); }
    }

    @Override public void log(Level level, String message, Object... params) {
        if (!shown(level)) return;
        FormattedMessage m = new FormattedMessage(message, params);
        System.err.println("[mixin/" + level + "] " + m.getMessage());
        if (m.hasThrowable()) m.getThrowable().printStackTrace();
    }

    @Override public void log(Level level, String message, Throwable t) {
        if (!shown(level)) return;
        System.err.println("[mixin/" + level + "] " + message);
        if (t != null) t.printStackTrace();
    }

    /**
     * Returns t without logging it, whereas Mixin's Log4j adapter logs the throwable before
     * returning it.
     */
    @Override public <T extends Throwable> T throwing(T t) { return t; }
}
