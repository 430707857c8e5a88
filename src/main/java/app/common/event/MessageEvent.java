/*
 * Immutable pair of a type string and an integer position, both set once in the constructor and
 * carried as an EventBus event.
 */
package app.common.event;

/**
 * EventBus事件：类型与位置
 */
public class MessageEvent {

    private final String type;
    private final int position;

    public MessageEvent(String type, int position) {
        this.type = type;
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
