/*
 * Tests ResponseParser's JSON answer parsers by building answers with known fields and comparing
 * what each parser puts under "data". The check helper covers the common contract in one place:
 * renamed keys, null for a missing field, the failure shape for status 0, and null without data.
 * The other tests cover data sent as JSON text, fallbacks for optional fields, the rank list's
 * info choice, null album data and the Base64 lyric.
 */
package com.zaltatro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.function.Function;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {
    /**
     * An unclosed success prefix; each use appends the data value and the closing brace.
     */
    private static final String OK = "{\"status\":1,\"error_code\":0,\"data\":";

    @Test
    public void parseJsonAndRawJsonGiveNullForBadText() throws JSONException {
        assertEquals(2, ResponseParser.parseJson("{\"a\":1,\"b\":[]}").length());
        assertEquals("x", ResponseParser.parseRawJson("{\"a\":\"x\"}").get("a"));
        // An array is not an object, so parseJson gives null instead of throwing.
        assertNull(ResponseParser.parseJson("[1]"));
        assertNull(ResponseParser.parseRawJson("not json"));
    }

    /** Every status-checking parser: its key renames, status other than 1, a missing field. */
    @Test
    public void eachParserRenamesKeysAndDropsIncompleteAnswers() throws JSONException {
        // A null list key means data is one flat object with no list; "" means data is itself the
        // list.
        check(ResponseParser::parseVipInfo, null, "is_vip vip_begin_time vip_end_time", null);
        check(ResponseParser::parseFmList, "", "", "description fmtype classid imgurl_size banner imgurl fmid banner_size classname fmname");
        String special = "specialid specialname intro imgurl collectcount playcount";
        check(ResponseParser::parseSpecialList, "info", "total", special);
        check(ResponseParser::parseSpecialListPlain, "info", "total", special);
        String file = "filesize bitrate filename extname hash remark duration album_id";
        check(ResponseParser::parseFileList, "info", "total", file);
        check(ResponseParser::parseFileInfoList, "info", "total", file);
        check(ResponseParser::parseFileListSimple, "info", "total", "filesize bitrate filename extname hash duration");
        String paged = "total page pagesize";
        // "out=src" pairs: the answer holds the src key and the parsed data must hold the out key,
        // e.g. FileSize becomes filesize.
        check(ResponseParser::parseSearchFileList, "lists", paged, "filesize=FileSize bitrate=Bitrate filename=FileName extname=ExtName hash=FileHash duration=Duration album_id=AlbumID");
        check(ResponseParser::parseSongFileList, "lists", paged, "filesize=FileSize bitrate=BitRate filename=FileName extname=ExtName hash=FileHash duration=TimeLength album_id=AlbumID");
        check(ResponseParser::parseAlbumList, "lists", paged, "album_id=albumid albumname img intro publish_time singer_id=singerid singer language song_count=songcount");
        check(ResponseParser::parseSpecialInfoList, "lists", paged, "special_id=specialid specialname img intro publish_time nickname song_count play_count collect_count total_play_count");
        check(ResponseParser::parseCollectionList, "collections", "total", "collection_id collection_name count cover type publish_date");
        String list = "userid listid list_ver count";
        check(ResponseParser::parseListSongs, "info", list + " page pagesize", "fileid filesize=size bitrate filename=name hash duration=timelen album_id sort collect_time=collecttime");
        check(ResponseParser::parseListSongCodes, "info", list, "fileid filename=name hash album_id sort code");
        check(ResponseParser::parseListInfo, null, list, null);
        check(ResponseParser::parseRankList, "info", "total timestamp", "rankid ranktype intro update_frequency imgurl bannerurl rankname");
        check(ResponseParser::parseSongDetail, null, "singerid singer_name=singername choric_singer=choricsinger song_name=songname intro imgurl file_name=filename duration bitrate filesize", null);
        check(ResponseParser::parseAlbumDetail, null, "albumid album_name=albumname singerid singer_name=singername sex_type=sextype intro imgurl publishtime song_count=songcount collect_count=collectcount", null);
    }

    @Test
    public void dataGivenAsJsonTextIsReadLikeNestedJson() throws JSONException {
        // data given as a string of JSON text is parsed as if it had been nested.
        JSONObject vip = ResponseParser.parseVipInfo(OK + "\"{\\\"is_vip\\\":1,\\\"vip_begin_time\\\":2,\\\"vip_end_time\\\":3}\"}");
        assertEquals(3, vip.getJSONObject("data").get("vip_end_time"));
        assertEquals(0, ResponseParser.parseFmList(OK + "\"[]\"}").getJSONArray("data").length());
        JSONObject sp = ResponseParser.parseSpecialList(OK + "{\"total\":0,\"info\":\"[]\"}}");
        assertEquals(0, sp.getJSONObject("data").getJSONArray("info").length());
    }

    @Test
    public void rankListKeepsSonginfoBeforeAlbuminfo() throws JSONException {
        String keys = "\"rankid\":1,\"ranktype\":1,\"intro\":1,\"update_frequency\":1,\"imgurl\":1,\"bannerurl\":1,\"rankname\":1";
        // The first item has songinfo and albuminfo, the second only albuminfo and the third
        // neither.
        JSONArray info = ResponseParser.parseRankList(OK + "{\"total\":3,\"timestamp\":9,\"info\":["
                + "{" + keys + ",\"songinfo\":[\"s\"],\"albuminfo\":[\"a\"]},"
                + "{" + keys + ",\"albuminfo\":[\"a\"]},{" + keys + "}]}}")
                .getJSONObject("data").getJSONArray("info");
        assertEquals("[\"s\"]", info.getJSONObject(0).get("songinfo").toString());
        // When both are present only songinfo is kept.
        assertEquals(false, info.getJSONObject(0).has("albuminfo"));
        assertEquals("[\"a\"]", info.getJSONObject(1).get("albuminfo").toString());
        // With neither present only the seven plain keys remain.
        assertEquals(7, info.getJSONObject(2).length());
    }

    @Test
    public void optionalFieldsFallBackAndSongAlbumIdBecomesInt() throws JSONException {
        // The item has no remark, which falls back to "".
        JSONObject f = item(ResponseParser.parseFileInfoList(OK + "{\"total\":1,\"info\":[{\"filesize\":1,"
                + "\"bitrate\":1,\"filename\":1,\"extname\":1,\"hash\":1,\"duration\":1,\"album_id\":1}]}}"));
        assertEquals("", f.get("remark"));

        // Song fields are renamed: file_size to filesize, time_length to duration,
        // album_audio_remark to remark, sizable_cover to imgurl.
        String song = "\"file_size\":5,\"bitrate\":6,\"filename\":\"n\",\"extname\":\"mp3\",\"hash\":\"h\",\"time_length\":7";
        JSONObject s = item(ResponseParser.parseSongList(OK + "{\"song_list_size\":1,\"song_list\":[{" + song
                + ",\"album_id\":\"1024\",\"album_audio_remark\":\"r\",\"sizable_cover\":\"c\"}]}}"));
        assertEquals("{\"filesize\":5,\"bitrate\":6,\"filename\":\"n\",\"extname\":\"mp3\",\"hash\":\"h\",\"remark\":\"r\","
                + "\"duration\":7,\"album_id\":1024,\"imgurl\":\"c\"}", s.toString());
        // An empty album_id becomes 0, and missing remark and cover become "".
        JSONObject empty = item(ResponseParser.parseSongList(OK + "{\"song_list_size\":1,\"song_list\":[{" + song + ",\"album_id\":\"\"}]}}"));
        assertEquals(0, empty.get("album_id"));
        assertEquals("", empty.get("remark"));
        assertEquals("", empty.get("imgurl"));
        assertEquals(0, item(ResponseParser.parseSongList(OK + "{\"song_list_size\":1,\"song_list\":[{" + song + "}]}}")).get("album_id"));
        // A JSON null album_id is not a fallback case: the whole answer is rejected.
        assertNull(ResponseParser.parseSongList(OK + "{\"song_list_size\":1,\"song_list\":[{" + song + ",\"album_id\":null}]}}"));
    }

    @Test
    public void albumDetailGivesEmptyStringForNullData() throws JSONException {
        // Both a JSON null and the text "null" give "", while any other string rejects the answer.
        assertEquals("", ResponseParser.parseAlbumDetail(OK + "null}").get("data"));
        assertEquals("", ResponseParser.parseAlbumDetail(OK + "\"null\"}").get("data"));
        assertNull(ResponseParser.parseAlbumDetail(OK + "\"other\"}"));
    }

    @Test
    public void lyricIsDecodedFromBase64WithoutStatus() throws JSONException {
        // "歌词 line" in UTF-8
        assertEquals("歌词 line", ResponseParser.parseLyric("{\"data\":{\"content\":\"5q2M6K+NIGxpbmU=\"}}").get("lyric"));
        // The status is ignored, but data without content gives null.
        assertNull(ResponseParser.parseLyric("{\"status\":1,\"data\":{}}"));
    }

    private static JSONObject item(JSONObject result) throws JSONException {
        return result.getJSONObject("data").getJSONArray("info").getJSONObject(0);
    }

    /**
     * Builds a success answer whose header fields (head) and one list item (item) hold distinct values, and checks
     * the parser's data against the expected renames (out=src). listKey: where data holds the list ("" = data is the
     * list, null = no list). Then a status of 0 and a missing field.
     */
    private static void check(Function<String, JSONObject> parser, String listKey, String head, String item)
            throws JSONException {
        // data and want are the answer's and the expected header; src and out are one list item
        // before and after renaming.
        JSONObject data = new JSONObject(), want = new JSONObject(), src = new JSONObject(), out = new JSONObject();
        map(head, data, want);
        Object srcData = data, expected = want;
        JSONObject dropFrom = data;
        // In the list cases the field removed later is taken from the item, so a missing item
        // field must also reject the answer.
        if (listKey != null) {
            map(item, src, out);
            dropFrom = src;
            if (listKey.isEmpty()) {
                srcData = new JSONArray().put(src);
                expected = new JSONArray().put(out);
            } else {
                // The list is read from listKey but always expected back under "info".
                data.put(listKey, new JSONArray().put(src));
                want.put("info", new JSONArray().put(out));
            }
        }
        assertEquals(expected.toString(), parser.apply(answer(1, srcData)).get("data").toString());
        // Removes one field and sends the otherwise unchanged answer again; the parser must give
        // null.
        dropFrom.remove(dropFrom.keys().next());
        assertNull(head, parser.apply(answer(1, srcData)));
        // A status-0 answer without data must come back as a two-key object with error_code 7
        // (except parseVipInfo).
        JSONObject failed = parser.apply(answer(0, null));
        if (head.startsWith("is_vip")) {
            assertNull(failed); // parseVipInfo alone gives null for a failed status
        } else {
            assertNotNull(head, failed);
            assertEquals(2, failed.length());
            assertEquals(7, failed.get("error_code"));
        }
        // Status 1 without any data is rejected by every parser.
        assertNull(parser.apply("{\"status\":1}"));
    }

    private static String answer(int status, Object data) throws JSONException {
        // putOpt leaves data out when it is null; error_code is 0 for status 1 and 7 otherwise.
        return new JSONObject().put("status", status).put("error_code", status == 1 ? 0 : 7).putOpt("data", data).toString();
    }

    private static void map(String spec, JSONObject src, JSONObject out) throws JSONException {
        for (String kv : spec.split(" ")) {
            if (kv.isEmpty()) continue;
            String[] p = kv.split("=");
            // "filesize=size" puts "size":"v-size" in the source and "filesize":"v-size" in the
            // expected output; a plain key maps to itself.
            src.put(p[p.length - 1], "v-" + p[p.length - 1]);
            out.put(p[0], "v-" + p[p.length - 1]);
        }
    }
}
