/*
 * Tests the .edu5 courseware reader against packages built by PakFiles. A full sample parses into
 * lesson details, the video's location, paragraphs with their lecture bytes, and attachments
 * written under a folder. Damaged headers and heads each fail with their own code from YYPakParser
 * or YYCourseware. A certificate of the wrong version is refused.
 */
package com.yy.yycwpack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltenex.yydec.YYDecJNI;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoursewareTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IYYCourseware open(File file) {
        return new YYCourewareCreator().createYYCourware("file://" + file.getPath());
    }

    @Test
    public void readsLessonVideoParagraphsAndAttachments() throws Exception {
        File pak = PakFiles.sample(folder.getRoot());
        IYYCourseware cw = open(pak);
        assertEquals(0, cw.parsePak());
        assertEquals(7, cw.getLessonId());
        assertEquals("Lesson", cw.getName());
        assertEquals("t.png", cw.getThumbFile());
        // The head's layout of 2 is reported here as 1.
        assertEquals(1, cw.getWareLayout());

        // The file holds 38 header bytes, the head, the data and three head lengths of padding.
        int head = (int) (pak.length() - 38 - 64 - PakFiles.LECTURE.length() - PakFiles.ATTACH.length()) / 4;
        WareVideo video = cw.getWareVideo();
        assertEquals(pak.getPath(), video.pakfile);
        // The video's pack_pos is 0, and the data starts after the 38 header bytes and the head,
        // so its file position is 38 + head.
        assertEquals(38 + head, video.pos);
        // 64 is the pack_size given for the video in the head.
        assertEquals(64, video.len);

        List<WarePara> paras = cw.getWareParas();
        assertEquals(2, paras.size());
        for (WarePara para : paras) {
            // The head lists B at 30 and A at 10; each name is checked against its own timestamp,
            // so the order returned does not matter.
            assertEquals(para.ts == 10 ? "A" : "B", para.name);
            // Both paragraphs name the lecture "lec", so each carries the same ncontbytes bytes of
            // lecture text.
            assertEquals(PakFiles.LECTURE, new String(para.content, 0, para.ncontbytes, StandardCharsets.UTF_8));
        }

        // An older, longer file of the same name is written over whole.
        File res = folder.newFolder("res");
        new File(res, "img").mkdir();
        // A 40-byte file, longer than the 10-byte attachment, already holds the attachment's name.
        PakFiles.write(new File(res, "img/a.txt"), new byte[40]);
        assertEquals(0, cw.buildAllAttach(res.getPath()));
        File attach = new File(res, "img/a.txt");
        assertArrayEquals(PakFiles.ATTACH.getBytes(StandardCharsets.UTF_8), java.nio.file.Files.readAllBytes(attach.toPath()));
        // A name that climbs out of the folder is not written.
        assertFalse(new File(folder.getRoot(), "escape.txt").exists());
        // Removes the attachments that buildAllAttach wrote.
        cw.clearAllAttach();
        assertFalse(attach.exists());
    }

    @Test
    public void headerFaultsHaveTheirOwnCodes() throws Exception {
        YYPakParser parser = new YYPakParser(new YYDecJNI());
        assertEquals(YYPakParser.kErrFileNotFound, parser.parseHeader(new File(folder.getRoot(), "none.edu5").getPath()));
        // An empty path also counts as not found.
        assertEquals(YYPakParser.kErrFileNotFound, parser.parseHeader(""));
        // A header needs 2 version bytes, 32 MD5 characters and a 4-byte length, 38 bytes in all.
        // So 1 byte lacks the version, 20 bytes lack the MD5, and 36 bytes lack the length.
        assertEquals(YYPakParser.kErrNoVer, parser.parseHeader(PakFiles.write(folder.newFile(), new byte[1]).getPath()));
        assertEquals(YYPakParser.kErrNoMd5, parser.parseHeader(PakFiles.write(folder.newFile(), new byte[20]).getPath()));
        assertEquals(YYPakParser.kErrNoEncLen, parser.parseHeader(PakFiles.write(folder.newFile(), new byte[36]).getPath()));

        // A length at or past the file's end is refused, and so is a head cut short.
        byte[] bytes = new byte[40];
        // The little-endian int at offset 34 is the head length; 40 equals the file's own size.
        ByteBuffer.wrap(bytes, 34, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(40);
        assertEquals(YYPakParser.kErrNoEncLen, parser.parseHeader(PakFiles.write(folder.newFile(), bytes).getPath()));
        ByteBuffer.wrap(bytes, 34, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(39);
        // 39 passes the length check, but the head would need 38 + 39 = 77 bytes and the file has
        // only 40.
        assertEquals(YYPakParser.kErrNoHead, parser.parseHeader(PakFiles.write(folder.newFile(), bytes).getPath()));

        byte[] pak = java.nio.file.Files.readAllBytes(PakFiles.sample(folder.getRoot()).toPath());
        // Byte 40 lies inside the head, which starts at 38, so flipping its low bit breaks the
        // match with the stored MD5.
        pak[40] ^= 1;
        assertEquals(YYPakParser.kErrHeadMd5Unmatch, parser.parseHeader(PakFiles.write(folder.newFile(), pak).getPath()));
    }

    @Test
    public void headFaultsHaveTheirOwnCodes() throws Exception {
        // A missing file fails parsePak with the header's own kErrFileNotFound.
        assertEquals(YYPakParser.kErrFileNotFound, open(new File(folder.getRoot(), "none.edu5")).parsePak());
        assertEquals(YYCourseware.kErrJsonParse, open(PakFiles.write(folder.newFile(), "not json", new byte[0])).parsePak());
        // Valid JSON without course_info gives kErrNoLessonInfo.
        assertEquals(YYCourseware.kErrNoLessonInfo, open(PakFiles.write(folder.newFile(),
                "{\"course_video\":[]}", new byte[0])).parsePak());
        IYYCourseware noVideo = open(PakFiles.write(folder.newFile(), "{\"course_info\":{\"course_id\":3}}", new byte[0]));
        // course_info without course_video gives kErrNoVideo, after which the video is null and
        // the thumbnail is empty.
        assertEquals(YYCourseware.kErrNoVideo, noVideo.parsePak());
        assertNull(noVideo.getWareVideo());
        assertEquals("", noVideo.getThumbFile());

        // Without paragraphs, lectures or attachments the package still opens.
        IYYCourseware bare = open(PakFiles.write(folder.newFile(), "{\"course_info\":{\"course_id\":3},\"course_video\":[]}", new byte[0]));
        // An empty course_video list is enough to open the package; layout then reads 0.
        assertEquals(0, bare.parsePak());
        assertTrue(bare.getWareParas().isEmpty());
        assertEquals(0, bare.getWareLayout());
    }

    @Test
    public void certificateIsRefused() {
        byte[] content = new byte[256];
        // A certificate whose ver is 20 is refused with eWrongCertVer.
        assertEquals(CertState.eWrongCertVer, new YYHQCert("mid", new YYDecJNI())
                .decrypt("{\"ver\":20,\"code\":\"mid\"}".getBytes(StandardCharsets.UTF_8), content));
    }
}
