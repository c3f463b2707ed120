/*
 * Helpers that query and edit a list of Command edits and fold that list into a media track clip.
 * The has and find methods scan from the end of the list, so the match nearest the end wins. The
 * add methods build a command and hand the list to its apply method, which decides how the list
 * changes. The two apply methods walk the list front to back, so later cuts and scales override
 * earlier ones. They then write the final trim range onto the clip and, when the scale isn't
 * exactly 1, a start time derived from it.
 */
package com.tencent.moka.commands;

import com.tencent.moka.mediaplayer.composition.EmptyTrackClip;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;

import java.util.List;

public class CommandUtils {
    /**
     * True if any MuteCommand is in the list, wherever it sits; an empty list gives false.
     */
    public static boolean hasMute(List<Command> commands) {
        for (int i = commands.size() - 1; i >= 0; --i) {
            if (commands.get(i) instanceof MuteCommand)
                return true;
        }
        return false;
    }

    /**
     * Returns the CutCommand nearest the end of the list, or null when there is none or the list
     * is empty.
     */
    public static CutCommand findLastCut(List<Command> commands) {
        for (int i = commands.size() - 1; i >= 0; --i) {
            Command command = commands.get(i);
            if (command instanceof CutCommand)
                return (CutCommand) command;
        }
        return null;
    }

    public static ScaleCommand findLastScale(List<Command> commands) {
        for (int i = commands.size() - 1; i >= 0; --i) {
            Command command = commands.get(i);
            if (command instanceof ScaleCommand)
                return (ScaleCommand) command;
        }
        return null;
    }

    /**
     * With mute false, MuteCommand.apply runs removeExisting and adds nothing to the list.
     */
    public static void addMute(List<Command> commands, boolean mute) {
        MuteCommand muteCommand = new MuteCommand(mute);
        muteCommand.apply(commands);
    }

    public static void addCut(List<Command> commands, long start, long end) {
        CutCommand cutCommand = new CutCommand(start, end);
        cutCommand.apply(commands);
    }

    public static void addScale(List<Command> commands, float scale) {
        ScaleCommand scaleCommand = new ScaleCommand(scale);
        scaleCommand.apply(commands);
    }

    /**
     * Starts from the clip's full source range and a scale of 1. The last CutCommand in the list
     * replaces the range and the last ScaleCommand replaces the scale. The clip passed in is
     * changed in place and returned.
     */
    public static IMediaTrackClip applyTrimAndScale(IMediaTrackClip track, List<Command> commands) {
        long start = track.getSourceStart();
        long end = track.getSourceEnd();
        float scale = 1.0f;

        for (int i = 0, size = commands.size(); i < size; ++i) {
            Command command = commands.get(i);
            if (command instanceof CutCommand) {
                CutCommand cutCommand = (CutCommand) command;
                start = cutCommand.getStart();
                end = cutCommand.getEnd();
            } else if (command instanceof ScaleCommand) {
                scale = ((ScaleCommand) command).getScale();
            }
        }

        track.setTrimRange(start, end);
        // Example: a cut of 1000..5000 with scale 2 sets the start time to (5000 - 1000) / 2 =
        // 2000. The comparison is exact, so a scale of 1.0 leaves the start time untouched.
        if (scale != 1.0f)
            track.setStartTime((long) ((end - start) / scale));

        return track;
    }

    /**
     * Same fold as applyTrimAndScale, but any MuteCommand in the list makes it return a new
     * EmptyTrackClip(2) instead of the input clip. The trim range and start time then go onto that
     * new clip, and the input clip is left unchanged.
     */
    public static IMediaTrackClip applyTrimAndMute(IMediaTrackClip track, List<Command> commands) {
        long start = track.getSourceStart();
        long end = track.getSourceEnd();
        boolean mute = false;
        float scale = 1.0f;

        for (int i = 0, size = commands.size(); i < size; ++i) {
            Command command = commands.get(i);
            if (command instanceof MuteCommand) {
                mute = true;
                // Keeps scanning, so cuts or scales listed after a MuteCommand still apply.
                continue;
            } else if (command instanceof CutCommand) {
                CutCommand cutCommand = (CutCommand) command;
                start = cutCommand.getStart();
                end = cutCommand.getEnd();
            } else if (command instanceof ScaleCommand) {
                scale = ((ScaleCommand) command).getScale();
            }
        }

        IMediaTrackClip newTrack = track;
        if (mute)
            newTrack = new EmptyTrackClip(2);
        newTrack.setTrimRange(start, end);
        if (scale != 1.0f)
            newTrack.setStartTime((long) ((end - start) / scale));

        return newTrack;
    }
}
