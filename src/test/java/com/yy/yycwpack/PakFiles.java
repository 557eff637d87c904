/*
 * Builds .edu5 files byte by byte for the courseware tests. sample composes a JSON head whose
 * pack_pos offsets point into a data block holding 64 video bytes, the lecture and the attachment.
 * write(File, String, byte[]) lays out header, head, data and padding. write(File, byte[]) puts
 * raw bytes on disk for the malformed cases.
 */
package com.yy.yycwpack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Writes .edu5 packages for tests: version, MD5 of the head, length, plain head, data. */
public class PakFiles {
    public static final String LECTURE = "<p>lecture</p>";
    public static final String ATTACH = "attachment";

    /** A lesson with a video, two paragraphs out of order, one lecture and two attachments. */
    public static File sample(File dir) throws Exception {
        // Offsets count from the start of the data block, not the file: the video is 0 to 63, the
        // lecture starts at 64, and the attachment starts at 64 + 14 = 78.
        int lecPos = 64;
        int attPos = lecPos + LECTURE.length();
        // The paragraphs are listed B before A. The second resource points at the same bytes under
        // a name that climbs out of its folder.
        String json = "{\"course_info\":{\"course_id\":7,\"course_name\":\"Lesson\",\"thumbnail\":\"t.png\",\"layout\":2},"
                + "\"course_video\":[{\"pack_pos\":0,\"pack_size\":64}],"
                + "\"course_paras\":[{\"para_ts\":30,\"para_text\":\"B\",\"para_lecture\":\"lec\",\"para_lec_path\":\"p/b\"},"
                + "{\"para_ts\":10,\"para_text\":\"A\",\"para_lecture\":\"lec\",\"para_lec_path\":\"p/a\"}],"
                + "\"course_lectures\":[{\"pack_pos\":" + lecPos + ",\"pack_size\":" + LECTURE.length()
                + ",\"lec_name\":\"lec\",\"ware_file_type\":\"html\",\"lec_attach\":[]}],"
                + "\"course_reses\":[{\"pack_pos\":" + attPos + ",\"pack_size\":" + ATTACH.length() + ",\"res_name\":\"img/a.txt\",\"subdir\":\"img\"},"
                + "{\"pack_pos\":" + attPos + ",\"pack_size\":" + ATTACH.length() + ",\"res_name\":\"../escape.txt\",\"subdir\":\"img\"}]}";
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(new byte[64]);
        data.write(LECTURE.getBytes(StandardCharsets.UTF_8));
        data.write(ATTACH.getBytes(StandardCharsets.UTF_8));
        return write(new File(dir, "lesson.edu5"), json, data.toByteArray());
    }

    /** The head is stored plain, and the data is padded so the length field stays below the file's. */
    public static File write(File file, String json, byte[] data) throws Exception {
        byte[] head = json.getBytes(StandardCharsets.UTF_8);
        StringBuilder md5 = new StringBuilder();
        // Lowercase hex, two characters per byte, giving 32 ASCII characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(head)) {
            md5.append(String.format("%02x", b & 0xff));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 2-byte little-endian version field, holding 11.
        out.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 11).array());
        out.write(md5.toString().getBytes(StandardCharsets.US_ASCII));
        // The length field claims four times the head's size, so a 300-byte head records 1200.
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(head.length * 4).array());
        out.write(head);
        out.write(data);
        // With three head lengths of padding, the file is 38 + 4*head + data bytes, so the length
        // field, 4*head, always stays below the file size.
        out.write(new byte[head.length * 3]);
        return write(file, out.toByteArray());
    }

    public static File write(File file, byte[] bytes) throws IOException {
        // try-with-resources closes the stream even when the write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
