/*
 * Pins down the JCE wire rules the protocol structs rely on: how each value is framed and sized,
 * that absent optional tags default while absent required ones throw, that unread tags of any kind
 * are skipped, and that nested values decode into fresh objects.
 */
package com.qq.taf.jce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.CommonConfigResponse;
import com.tencent.moka.protocol.jce.LHFeedBasic;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.LHTagInfo;
import com.tencent.moka.protocol.jce.MKGetUserExtraInfoResponse;
import com.tencent.moka.protocol.jce.MKUserExtraInfo;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.protocol.jce.TempletItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The rules of the tagged JCE encoding, through the app's own structs where they carry them. */
public class JceCodecTest {

    /**
     * Every reader gets a UTF-8 server encoding so strings written by the struct encoders decode
     * to the same text.
     */
    private static JceInputStream in(byte[] data) {
        JceInputStream in = new JceInputStream(data);
        in.setServerEncoding("UTF-8");
        return in;
    }

    @Test
    public void eachTypeTakesItsHeadAndSmallestWidth() {
        JceOutputStream out = new JceOutputStream();
        out.write(0, 1);
        out.write((byte) 5, 2);
        out.write(300, 3);
        out.write(70000, 4);
        out.write(1L << 40, 5);
        out.write(true, 6);
        out.write(1.5f, 7);
        out.write("ab", 23);
        byte[] b = out.toByteArray();
        // Each head byte holds the tag in its high four bits and the kind in its low four, and
        // every number takes the narrowest width: 0 has no body, 5 fits a byte, 300 = 0x012C needs
        // a short, 70000 passes the short limit of 32767 and needs an int, 2^40 needs a long. Tag
        // 23 exceeds four bits, so its tag follows in its own byte.
        assertArrayEquals(new byte[]{
                0x1C,                                   // tag 1, zero
                0x20, 5,                                // tag 2, byte
                0x31, 0x01, 0x2C,                       // tag 3, short
                0x42, 0x00, 0x01, 0x11, 0x70,           // tag 4, int
                0x53, 0, 0, 0x01, 0, 0, 0, 0, 0,        // tag 5, long
                0x60, 1,                                // tag 6, boolean as byte
                0x74, 0x3F, (byte) 0xC0, 0, 0,          // tag 7, float
                (byte) 0xF6, 23, 2, 'a', 'b'},          // tag 23: two-byte head, short string
                b);

        JceInputStream in = in(b);
        assertEquals(0, in.read(9, 1, true));
        assertEquals(5, in.read((byte) 0, 2, true));
        assertEquals(300, in.read(0, 3, true));
        // Readers accept narrower widths than asked for: the int-width 70000 reads into a long,
        // and the byte 1 reads as true.
        assertEquals(70000L, in.read(0L, 4, true));
        assertEquals(1L << 40, in.read(0L, 5, true));
        assertTrue(in.read(false, 6, true));
        assertEquals(1.5f, in.read(0f, 7, true), 0f);
        assertEquals("ab", in.readString(23, true));

        // 300 characters exceed the one-byte length limit of 255, so the string switches to the
        // kind with a four-byte length, head 0x07 for tag 0.
        char[] longText = new char[300];
        Arrays.fill(longText, 'x');
        out = new JceOutputStream();
        out.write(new String(longText), 0);
        b = out.toByteArray();
        assertEquals(0x07, b[0]);                       // string with a four-byte length
        assertEquals(new String(longText), in(b).readString(0, true));
    }

    /**
     * Poster's optional fields come back null or 0 from an empty stream, while Action throws
     * JceDecodeException instead of defaulting.
     */
    @Test
    public void missingTagsGiveDefaultsUnlessRequired() {
        Poster poster = new Poster();
        poster.readFrom(in(new byte[0]));
        assertNull(poster.firstLine);
        assertNull(poster.action);
        assertEquals(0L, poster.playCount);

        try {
            new Action().readFrom(in(new byte[0]));   // url (tag 0) is required
            fail();
        } catch (JceDecodeException expected) {
        }
    }

    /**
     * Poster gets a map, a struct, a list of structs, bytes, a float and a long before tag 23 and
     * a long after it; finding gifUrl proves the reader stepped over each by its full encoded
     * length.
     */
    @Test
    public void unknownTagsAreSkipped() {
        JceOutputStream out = new JceOutputStream();
        out.write("first", 0);
        HashMap<String, Integer> map = new HashMap<>();
        map.put("k", 7);
        out.write(map, 7);
        Action action = new Action();
        action.url = "u";
        out.write(action, 8);
        out.write(new ArrayList<>(Arrays.asList(action, action)), 9);
        out.write(new byte[]{1, 2, 3}, 10);
        out.write(3.0f, 11);
        out.write("gif", 23);
        out.write(1L << 40, 30);

        Poster poster = new Poster();
        poster.readFrom(in(out.toByteArray()));
        assertEquals("first", poster.firstLine);
        // The Action written at tag 8 does not land in poster.action, so that field is read from
        // another tag and tag 8 counts as unknown.
        assertNull(poster.action);
        assertEquals("gif", poster.gifUrl);
    }

    @Test
    public void nestedStructsListsMapsAndBytesRoundTripIntoNewInstances() {
        // ONALHFeedItem is written with the short names (c/d), the LHFeedDetail inside it with the long ones.
        ONALHFeedItem item = new ONALHFeedItem();
        item.feed = new LHFeedDetail();
        item.feed.feedId = "f1";
        item.feed.title = "title";
        item.feed.feedBasic = new LHFeedBasic();
        item.feed.feedBasic.creatorId = 42;
        LHTagInfo tag = new LHTagInfo();
        tag.tagId = "t";
        tag.text = "Tag";
        item.feed.tags = new ArrayList<>(Arrays.asList(tag));
        item.insertNewInPlay = 0.5f;
        byte[] data = item.toByteArray("UTF-8");

        // Two independent decodes of the same bytes let the assertNotSame checks and the later
        // text edit show that each read builds its own nested struct and list elements instead of
        // handing out shared template objects.
        ONALHFeedItem first = new ONALHFeedItem();
        first.readFrom(in(data));
        ONALHFeedItem second = new ONALHFeedItem();
        second.readFrom((c) in(data));
        assertEquals("title", first.feed.title);
        assertEquals(42, first.feed.feedBasic.creatorId);
        assertEquals("Tag", first.feed.tags.get(0).text);
        assertEquals(0.5f, first.insertNewInPlay, 0f);
        assertNotSame(first.feed, second.feed);
        assertNotSame(first.feed.tags.get(0), second.feed.tags.get(0));
        first.feed.tags.get(0).text = "changed";
        assertEquals("Tag", second.feed.tags.get(0).text);

        // A struct read through the short-named reader alone (as the update check does).
        ONALHFeedItem plain = new ONALHFeedItem();
        plain.readFrom(new c(data));
        assertEquals("f1", plain.feed.feedId);

        // A map from string to struct round-trips, with the nested count of 9 surviving.
        MKGetUserExtraInfoResponse extra = new MKGetUserExtraInfoResponse();
        extra.errMsg = "";
        extra.infos = new HashMap<>();
        MKUserExtraInfo info = new MKUserExtraInfo();
        info.count = 9;
        extra.infos.put("giveGift", info);
        MKGetUserExtraInfoResponse extraRead = new MKGetUserExtraInfoResponse();
        extraRead.readFrom(in(extra.toByteArray("UTF-8")));
        assertEquals(9, extraRead.infos.get("giveGift").count);

        CommonConfigResponse config = new CommonConfigResponse();
        config.datas = new HashMap<>();
        config.datas.put("key", new byte[]{4, 5});
        CommonConfigResponse configRead = new CommonConfigResponse();
        configRead.readFrom(in(config.toByteArray("UTF-8")));
        assertArrayEquals(new byte[]{4, 5}, configRead.datas.get("key"));

        // The encoded feed item travels as a byte field of another struct and must come back byte
        // for byte, in a new array rather than the one encoded.
        TempletItem templet = new TempletItem();
        templet.itemType = 1501;
        templet.data = data;
        TempletItem templetRead = new TempletItem();
        templetRead.readFrom(in(templet.toByteArray("UTF-8")));
        assertArrayEquals(data, templetRead.data);
        assertFalse(templetRead.data == templet.data);
    }
}
