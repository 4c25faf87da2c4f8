/*
 * Holds one dialogue or text step of a quest, read as a state byte, a text string and five display
 * bytes. Quest.getActiveStages picks the stages whose state matches the quest's current state.
 */
package engine.quest;

import app.core.DataStreamReader;

import java.io.IOException;

public class Stage {
    public byte state;
    public String text;
    public byte kind;
    public byte portrait;
    public byte variant;
    public byte flags;
    public byte mode;
    final Quest owner;

    public Stage(Quest quest) {
        this.owner = quest;
    }

    /**
     * Field order below is the data layout. An IOException is printed and the partly filled stage
     * is still returned.
     */
    public Stage readFrom(DataStreamReader stream) {
        try {
            this.state = stream.readByte();
            this.text = stream.readUTF();
            this.kind = stream.readByte();
            this.portrait = stream.readByte();
            this.variant = stream.readByte();
            this.flags = stream.readByte();
            this.mode = stream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }
}
