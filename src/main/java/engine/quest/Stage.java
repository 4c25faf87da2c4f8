package engine.quest;

import app.core.DataStreamReader;

import java.io.IOException;

/**
 * Quest.getActiveStages selects stages whose state equals the quest's state.
 */
public class Stage {
    public byte state;
    public String name;
    public byte kind;
    public byte order;
    public byte timeLimit;
    public byte flags;
    public byte extra;
    final Quest owner;

    public Stage(Quest quest) {
        this.owner = quest;
    }

    /**
     * Fields are read in the resource's fixed order. On an IOException the stage is returned
     * partly filled.
     */
    public Stage readFrom(DataStreamReader stream) {
        try {
            this.state = stream.readByte();
            this.name = stream.readUTF();
            this.kind = stream.readByte();
            this.order = stream.readByte();
            this.timeLimit = stream.readByte();
            this.flags = stream.readByte();
            this.extra = stream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }
}
