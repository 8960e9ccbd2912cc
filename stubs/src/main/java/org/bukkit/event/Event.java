// Stand-in for the Bukkit API, written from TalviNix's own calls; not the real Bukkit.
package org.bukkit.event;

/** Something that happened on the server, delivered to the listeners of its type. */
public abstract class Event {

    /** The kinds of event a listener registers for. */
    public enum Type { ENTITY_DAMAGE, ENTITY_DEATH, PLAYER_INTERACT_ENTITY, CHUNK_LOAD }

    /** The order listeners hear an event in. */
    public enum Priority { Normal }

    private final Type type;
    private boolean cancelled;

    protected Event(Type type) {
        this.type = type;
    }

    public Type getType() { return type; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
