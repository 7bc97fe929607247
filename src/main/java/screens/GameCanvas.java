/*
 * Runs a MIDP game on a full-screen canvas. The canvas keeps a stack of screens, queues key
 * presses as events, offers each event to the screens from the top of the stack down, and paints
 * the top screen under optional block or wipe transitions. Static fields hold the music player,
 * sound settings, stage, checkpoint and five high scores, which loadRecords and saveRecords keep
 * as one record in an RMS store. The MIDlet constructor first shows a splash: it decrypts a packed
 * byte blob with an RC4 stream keyed by a SHA-1 digest, fills encodedStrings from the blob's
 * header and builds the splash image from the rest. A thread then repaints the splash for a fixed
 * time before raising initialized and calling back into the MIDlet. Until initialized reaches 1,
 * paint draws only the splash, currentTimeMs returns 0 and openResource returns null.
 */
package screens;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import lib.Event;
import lib.MusicPlayer;
import lib.Painter;
import lib.Screen;

import midlet.Azrael;

/**
 * Has two entry paths. The Azrael constructor loads saved records and serves the game screens. The
 * MIDlet constructor runs the splash sequence, whose timing loop is run(). Most state is static,
 * so both paths share the screen stack, the settings, the music player and the initialized
 * counter.
 */
public class GameCanvas extends Canvas implements Runnable {
    Azrael azrael;
    /**
     * Holds the screens as a stack, with the last element on top. After every push or pop,
     * currentScreen is that top element, or null once the stack is empty; processEvents offers
     * events from the last element to the first.
     */
    static Vector screenStack = new Vector();
    /**
     * While set, every advanceFrame posts type 5 code 131 through Screen.postEvent instead of
     * advancing the counters; handleCommand treats 131 as a quit request when no screen claims it.
     */
    public static boolean paused;
    public static boolean quitRequested;
    /**
     * When true, tickAndRepaint still runs events and frames but skips repaint and
     * serviceRepaints.
     */
    boolean suppressRepaint;
    public static Screen currentScreen;
    GameScreen mainMenu;
    /**
     * Saved as one signed byte by writeRecord, so only values from -128 to 127 come back unchanged
     * after loadRecords.
     */
    public static int stage;
    /**
     * Five slots that addScore keeps in descending order; writeRecord saves them as four-byte ints
     * in slot order, and loadRecords reads them back the same way.
     */
    public static int[] highScores = new int[5];
    /**
     * Saved and reloaded as the last byte of the record.
     */
    public static byte checkpoint;
    /**
     * Written as the first byte of the saved record and read back first; nothing shown here passes
     * it to the player.
     */
    public static int musicVolume = 1;
    /**
     * Any value above zero lets selectMusic, resumeMusic, pauseMusic and isMusicPlaying act; zero
     * or less turns them into no-ops, apart from selectMusic releasing the old player.
     */
    public static int soundEnabled = 2;
    public static MusicPlayer musicPlayer;
    public static int musicTrack;
    /**
     * Set by hideNotify to whether music was playing when the canvas was hidden, and read by
     * showNotify to decide whether to resume it.
     */
    public static boolean wasPlayingMusic;
    int frameCount;
    /**
     * Reset to zero if the increment wraps past Integer.MAX_VALUE into negative values, so it
     * stays non-negative.
     */
    int idleTicks;
    /**
     * While false, paint skips the current screen and draws only the transition layer.
     * beginTransition and startTransitionType clear it; the end of a cover phase and popScreen set
     * it again.
     */
    static boolean drawWorld = true;
    static boolean transitioning;
    /**
     * Selects the transition drawn in paint. Type 0 (blocks covering) moves on to 3 (blocks
     * uncovering), and type 1 (wipe covering) moves on to 4 (wipe uncovering), by adding 3 when
     * the cover phase ends.
     */
    static int transitionType;
    /**
     * Counts the painted frames of the current transition phase; paint increments it after each
     * drawn frame and resets it to zero when a phase changes or ends.
     */
    static int transitionStep;
    /**
     * Twenty slots. loadSplashImage fills them with the decimal text of twenty header ints from
     * the decrypted blob, and paint then runs decodeString over one slot per splash frame.
     * isHalted, isLocked and isCheck10Mismatch hash slots 18 and 10.
     */
    private static String[] encodedStrings = new String[20];
    /**
     * Starts as the encrypted blob. loadSplashImage replaces it with the decrypted payload and
     * then sets it to null once the image is built, or when that fails.
     */
    private static byte[] data = new byte[2110];
    /**
     * Equals 0 while the splash runs, becomes 1 when run() finishes the splash loop, and becomes 2
     * at the next hideNotify. paint, currentTimeMs, openResource and currentDisplayable all test
     * it.
     */
    private static int initialized = 0;
    /**
     * Turned into a String with the platform default encoding and drawn at the top left of every
     * splash frame.
     */
    private static byte[] titleBytes = new byte[18];
    /**
     * Index of the next encodedStrings slot for paint to decode; it stops at 20, so each slot is
     * decoded exactly once.
     */
    private int decodeCount = 0;
    /**
     * Target length of one splash frame in milliseconds; run() sleeps out whatever part of it the
     * repaint did not use.
     */
    private int frameDelayMs;
    /**
     * Total splash time; with a 64 ms frame, 2048 ms takes 32 counted frames.
     */
    private long durationMs;
    /**
     * Static, and grows by frameDelayMs per counted splash frame, so it ends at exactly durationMs
     * (2048). The check methods subtract it from a hash, so its final value is part of what they
     * compare.
     */
    private static long elapsedMs = 0;
    private static MIDlet midlet;
    /**
     * Stays null if decryption failed; in that case loadSplashImage has already asked the MIDlet
     * to be destroyed, and paint skips drawing it.
     */
    private Image splashImage;
    static {
        Object marker = null;
        // Encrypted splash resource, decrypted by loadKeyedData()
        data[0] = 2;
        // Index 0 above is the format byte that decryptBlob compares with decryptionKey. Indexes 1
        // to 7 are hashed together with the key to seed RC4, and ciphertext starts at index 8 and
        // runs to the end.
        data[1] = 58;
        data[2] = -81;
        data[3] = -40;
        data[4] = -57;
        data[5] = 35;
        data[6] = 126;
        data[7] = -62;
        data[8] = 85;
        data[9] = -18;
        data[10] = 11;
        data[11] = -33;
        data[12] = 57;
        data[13] = -82;
        data[14] = -7;
        data[15] = -67;
        data[16] = 88;
        data[17] = 45;
        data[18] = -123;
        data[19] = 17;
        data[20] = -101;
        data[21] = 116;
        data[22] = 41;
        data[23] = -23;
        data[24] = 71;
        data[25] = -54;
        data[26] = -34;
        data[27] = 5;
        data[28] = 43;
        data[29] = -97;
        data[30] = 123;
        data[31] = -61;
        data[32] = 1;
        data[33] = -47;
        data[34] = -67;
        data[35] = -125;
        data[36] = -45;
        data[37] = 112;
        data[38] = 78;
        data[39] = -120;
        data[40] = 41;
        data[41] = 51;
        data[42] = -120;
        data[43] = -108;
        data[44] = 36;
        data[45] = 40;
        data[46] = -42;
        data[47] = -120;
        data[48] = 55;
        data[49] = 73;
        data[50] = -17;
        data[51] = -128;
        data[52] = 107;
        data[53] = 99;
        data[54] = -22;
        data[55] = -78;
        data[56] = -43;
        data[57] = 3;
        data[58] = 18;
        data[59] = -72;
        data[60] = -19;
        data[61] = 60;
        data[62] = 104;
        data[63] = -42;
        data[64] = -30;
        data[65] = 93;
        data[66] = -57;
        data[67] = 7;
        data[68] = 117;
        data[69] = 94;
        data[70] = -41;
        data[71] = 108;
        data[72] = -25;
        data[73] = 48;
        data[74] = 9;
        data[75] = 83;
        data[76] = -84;
        data[77] = 5;
        data[78] = -40;
        data[79] = 104;
        data[80] = 10;
        data[81] = 71;
        data[82] = -6;
        data[83] = -117;
        data[84] = 56;
        data[85] = 46;
        data[86] = 106;
        data[87] = -110;
        data[88] = 0;
        data[89] = 78;
        data[90] = 50;
        data[91] = 7;
        data[92] = 105;
        data[93] = -17;
        data[94] = -64;
        data[95] = 68;
        data[96] = -2;
        data[97] = -73;
        data[98] = 56;
        data[99] = -92;
        data[100] = -60;
        data[101] = 36;
        data[102] = -71;
        data[103] = 69;
        data[104] = 115;
        data[105] = 117;
        data[106] = -118;
        data[107] = 38;
        data[108] = -50;
        data[109] = -92;
        data[110] = -107;
        data[111] = 39;
        data[112] = 111;
        data[113] = -71;
        data[114] = -124;
        data[115] = -29;
        data[116] = 63;
        data[117] = 95;
        data[118] = -55;
        data[119] = 77;
        data[120] = 103;
        data[121] = -37;
        data[122] = 106;
        data[123] = -109;
        data[124] = 84;
        data[125] = -10;
        data[126] = -64;
        data[127] = -114;
        data[128] = 56;
        data[129] = 33;
        data[130] = 19;
        data[131] = -2;
        data[132] = 43;
        data[133] = 20;
        data[134] = -126;
        data[135] = 98;
        data[136] = -4;
        data[137] = 96;
        data[138] = 18;
        data[139] = 37;
        data[140] = 127;
        data[141] = -108;
        data[142] = -88;
        data[143] = 67;
        data[144] = -122;
        data[145] = -30;
        data[146] = -54;
        data[147] = 77;
        data[148] = -82;
        data[149] = 114;
        data[150] = 61;
        data[151] = 87;
        data[152] = -86;
        data[153] = -124;
        data[154] = -34;
        data[155] = -107;
        data[156] = -38;
        data[157] = -92;
        data[158] = 9;
        data[159] = 31;
        data[160] = 127;
        data[161] = -71;
        data[162] = -70;
        data[163] = -97;
        data[164] = 120;
        data[165] = -95;
        data[166] = -116;
        data[167] = 68;
        data[168] = -101;
        data[169] = -126;
        data[170] = 35;
        data[171] = 4;
        data[172] = -74;
        data[173] = -110;
        data[174] = -66;
        data[175] = 115;
        data[176] = 72;
        data[177] = 66;
        data[178] = 17;
        data[179] = 7;
        data[180] = -124;
        data[181] = -122;
        data[182] = 8;
        data[183] = 26;
        data[184] = -87;
        data[185] = 105;
        data[186] = 102;
        data[187] = 22;
        data[188] = 53;
        data[189] = -121;
        data[190] = 118;
        data[191] = -100;
        data[192] = 44;
        data[193] = 49;
        data[194] = 71;
        data[195] = 10;
        data[196] = -43;
        data[197] = 71;
        data[198] = -67;
        data[199] = 38;
        data[200] = 94;
        data[201] = 81;
        data[202] = 91;
        data[203] = 111;
        data[204] = -59;
        data[205] = 34;
        data[206] = -5;
        data[207] = 56;
        data[208] = 103;
        data[209] = 51;
        data[210] = 113;
        data[211] = 65;
        data[212] = -2;
        data[213] = 101;
        data[214] = -67;
        data[215] = 33;
        data[216] = 120;
        data[217] = -119;
        data[218] = -33;
        data[219] = 23;
        data[220] = -30;
        data[221] = 120;
        data[222] = 23;
        data[223] = -54;
        data[224] = -44;
        data[225] = -117;
        data[226] = 24;
        data[227] = -91;
        data[228] = -28;
        data[229] = 106;
        data[230] = 28;
        data[231] = 32;
        data[232] = 67;
        data[233] = -6;
        data[234] = -62;
        data[235] = 67;
        data[236] = 105;
        data[237] = 125;
        data[238] = -8;
        data[239] = 90;
        data[240] = -81;
        data[241] = 28;
        data[242] = 105;
        data[243] = -128;
        data[244] = 11;
        data[245] = -18;
        data[246] = 125;
        data[247] = 108;
        data[248] = -54;
        data[249] = 9;
        data[250] = -116;
        data[251] = 109;
        data[252] = -35;
        data[253] = -3;
        data[254] = 44;
        data[255] = -50;
        data[256] = -113;
        data[257] = -1;
        data[258] = 117;
        data[259] = -100;
        data[260] = 3;
        data[261] = -100;
        data[262] = 70;
        data[263] = 107;
        data[264] = 95;
        data[265] = 120;
        data[266] = -76;
        data[267] = -14;
        data[268] = 57;
        data[269] = 59;
        data[270] = 53;
        data[271] = -44;
        data[272] = 82;
        data[273] = 34;
        data[274] = 89;
        data[275] = -117;
        data[276] = -63;
        data[277] = 47;
        data[278] = 104;
        data[279] = 112;
        data[280] = -16;
        data[281] = 72;
        data[282] = -123;
        data[283] = -57;
        data[284] = 81;
        data[285] = 58;
        data[286] = 2;
        data[287] = -51;
        data[288] = 75;
        data[289] = 47;
        data[290] = -19;
        data[291] = -125;
        data[292] = 33;
        data[293] = 127;
        data[294] = -82;
        data[295] = -125;
        data[296] = 95;
        data[297] = -123;
        data[298] = -13;
        data[299] = -89;
        data[300] = 47;
        data[301] = 102;
        data[302] = 6;
        data[303] = 116;
        data[304] = -11;
        data[305] = 4;
        data[306] = 98;
        data[307] = 105;
        data[308] = -9;
        data[309] = -11;
        data[310] = -26;
        data[311] = 86;
        data[312] = -9;
        data[313] = -41;
        data[314] = -23;
        data[315] = 71;
        data[316] = -121;
        data[317] = 48;
        data[318] = 2;
        data[319] = 19;
        data[320] = -108;
        data[321] = 77;
        data[322] = -112;
        data[323] = -70;
        data[324] = -92;
        data[325] = -85;
        data[326] = -126;
        data[327] = -120;
        data[328] = 109;
        data[329] = 37;
        data[330] = 17;
        data[331] = 17;
        data[332] = 123;
        data[333] = 86;
        data[334] = -28;
        data[335] = 115;
        data[336] = 45;
        data[337] = -43;
        data[338] = 53;
        data[339] = -9;
        data[340] = -76;
        data[341] = 42;
        data[342] = 96;
        data[343] = -87;
        data[344] = -53;
        data[345] = -98;
        data[346] = 110;
        data[347] = 118;
        data[348] = -90;
        data[349] = 112;
        data[350] = -79;
        data[351] = 15;
        data[352] = 24;
        data[353] = -81;
        data[354] = 11;
        data[355] = -62;
        data[356] = -14;
        data[357] = -6;
        data[358] = 22;
        data[359] = 20;
        data[360] = 84;
        data[361] = 110;
        data[362] = 56;
        data[363] = 90;
        data[364] = 29;
        data[365] = -121;
        data[366] = -97;
        data[367] = -45;
        data[368] = 86;
        data[369] = -45;
        data[370] = -51;
        data[371] = 0;
        data[372] = -117;
        data[373] = -127;
        data[374] = 58;
        data[375] = 97;
        data[376] = -49;
        data[377] = -18;
        data[378] = 28;
        data[379] = 117;
        data[380] = 117;
        data[381] = 86;
        data[382] = -57;
        data[383] = -86;
        data[384] = -71;
        data[385] = -122;
        data[386] = -71;
        data[387] = 45;
        data[388] = -83;
        data[389] = -97;
        data[390] = 8;
        data[391] = 41;
        data[392] = -7;
        data[393] = 15;
        data[394] = -127;
        data[395] = 15;
        data[396] = 25;
        data[397] = -1;
        data[398] = -84;
        data[399] = 78;
        data[400] = 54;
        data[401] = -17;
        data[402] = -47;
        data[403] = -8;
        data[404] = 42;
        data[405] = -13;
        data[406] = 4;
        data[407] = 24;
        data[408] = 8;
        data[409] = 85;
        data[410] = -119;
        data[411] = 23;
        data[412] = -1;
        data[413] = -89;
        data[414] = -62;
        data[415] = -84;
        data[416] = 85;
        data[417] = -33;
        data[418] = -46;
        data[419] = -87;
        data[420] = 49;
        data[421] = -83;
        data[422] = 111;
        data[423] = 19;
        data[424] = -124;
        data[425] = -3;
        data[426] = -42;
        data[427] = -60;
        data[428] = -105;
        data[429] = 53;
        data[430] = 90;
        data[431] = -41;
        data[432] = 50;
        data[433] = -37;
        data[434] = 80;
        data[435] = -117;
        data[436] = 52;
        data[437] = -22;
        data[438] = 119;
        data[439] = -126;
        data[440] = -35;
        data[441] = -10;
        data[442] = 62;
        data[443] = -47;
        data[444] = -56;
        data[445] = -48;
        data[446] = -70;
        data[447] = 27;
        data[448] = -75;
        data[449] = -106;
        data[450] = 77;
        data[451] = -94;
        data[452] = 93;
        data[453] = -102;
        data[454] = 49;
        data[455] = 53;
        data[456] = 52;
        data[457] = -67;
        data[458] = 96;
        data[459] = -13;
        data[460] = -66;
        data[461] = 58;
        data[462] = -73;
        data[463] = 72;
        data[464] = 98;
        data[465] = 52;
        data[466] = 5;
        data[467] = 4;
        data[468] = -9;
        data[469] = -48;
        data[470] = -2;
        data[471] = 19;
        data[472] = 33;
        data[473] = -110;
        data[474] = -95;
        data[475] = 6;
        data[476] = 13;
        data[477] = 15;
        data[478] = 78;
        data[479] = -15;
        data[480] = 36;
        data[481] = 60;
        data[482] = 49;
        data[483] = 86;
        data[484] = -63;
        data[485] = 57;
        data[486] = 37;
        data[487] = -128;
        data[488] = -4;
        data[489] = -79;
        data[490] = -98;
        data[491] = -122;
        data[492] = 7;
        data[493] = 89;
        data[494] = -58;
        data[495] = 29;
        data[496] = 10;
        data[497] = -99;
        data[498] = -116;
        data[499] = -26;
        data[500] = -120;
        data[501] = 19;
        data[502] = -122;
        data[503] = 20;
        data[504] = 0;
        data[505] = 47;
        data[506] = -74;
        data[507] = 99;
        data[508] = 79;
        data[509] = 91;
        data[510] = 68;
        data[511] = 75;
        data[512] = -106;
        data[513] = -23;
        data[514] = -77;
        data[515] = -8;
        data[516] = 86;
        data[517] = -28;
        data[518] = 96;
        data[519] = 49;
        data[520] = 34;
        data[521] = 80;
        data[522] = -107;
        data[523] = 91;
        data[524] = -27;
        data[525] = 98;
        data[526] = -9;
        data[527] = 94;
        data[528] = -78;
        data[529] = -102;
        data[530] = -96;
        data[531] = -46;
        data[532] = 29;
        data[533] = -90;
        data[534] = 21;
        data[535] = 120;
        data[536] = 79;
        data[537] = -56;
        data[538] = 2;
        data[539] = 9;
        data[540] = 85;
        data[541] = -86;
        data[542] = -33;
        data[543] = -111;
        data[544] = 17;
        data[545] = -1;
        data[546] = -17;
        data[547] = 72;
        data[548] = -85;
        data[549] = -91;
        data[550] = 14;
        data[551] = -124;
        data[552] = 50;
        data[553] = 46;
        data[554] = 63;
        data[555] = 55;
        data[556] = -29;
        data[557] = 76;
        data[558] = 10;
        data[559] = 82;
        data[560] = 44;
        data[561] = 6;
        data[562] = 101;
        data[563] = 100;
        data[564] = 109;
        data[565] = 122;
        data[566] = -119;
        data[567] = -40;
        data[568] = -35;
        data[569] = -50;
        data[570] = -98;
        data[571] = -19;
        data[572] = 52;
        data[573] = 80;
        data[574] = -7;
        data[575] = -50;
        data[576] = 76;
        data[577] = -91;
        data[578] = 121;
        data[579] = 11;
        data[580] = -30;
        data[581] = -44;
        data[582] = -96;
        data[583] = -110;
        data[584] = 49;
        data[585] = 56;
        data[586] = 105;
        data[587] = -52;
        data[588] = 1;
        data[589] = -127;
        data[590] = 104;
        data[591] = 80;
        data[592] = 64;
        data[593] = 100;
        data[594] = -52;
        data[595] = -44;
        data[596] = 87;
        data[597] = -119;
        data[598] = -5;
        data[599] = 54;
        data[600] = 85;
        data[601] = -112;
        data[602] = 112;
        data[603] = 115;
        data[604] = 116;
        data[605] = -54;
        data[606] = -71;
        data[607] = -113;
        data[608] = -12;
        data[609] = 77;
        data[610] = 20;
        data[611] = 28;
        data[612] = 80;
        data[613] = -92;
        data[614] = 21;
        data[615] = -127;
        data[616] = -47;
        data[617] = 111;
        data[618] = -27;
        data[619] = -30;
        data[620] = -42;
        data[621] = -64;
        data[622] = -110;
        data[623] = -106;
        data[624] = 75;
        data[625] = 14;
        data[626] = -12;
        data[627] = 26;
        data[628] = 38;
        data[629] = 35;
        data[630] = -127;
        data[631] = 28;
        data[632] = 45;
        data[633] = -35;
        data[634] = -106;
        data[635] = -95;
        data[636] = -59;
        data[637] = 37;
        data[638] = -5;
        data[639] = -55;
        data[640] = -102;
        data[641] = 92;
        data[642] = 62;
        data[643] = 89;
        data[644] = -51;
        data[645] = -64;
        data[646] = 124;
        data[647] = -47;
        data[648] = 120;
        data[649] = -83;
        data[650] = 68;
        data[651] = -87;
        data[652] = 19;
        data[653] = 0;
        data[654] = -122;
        data[655] = 46;
        data[656] = -60;
        data[657] = -116;
        data[658] = 3;
        data[659] = -51;
        data[660] = -57;
        data[661] = -71;
        data[662] = 61;
        data[663] = 16;
        data[664] = -109;
        data[665] = -95;
        data[666] = 119;
        data[667] = 43;
        data[668] = 93;
        data[669] = 15;
        data[670] = 33;
        data[671] = 58;
        data[672] = 76;
        data[673] = 28;
        data[674] = 75;
        data[675] = -26;
        data[676] = -34;
        data[677] = 97;
        data[678] = -47;
        data[679] = 28;
        data[680] = 52;
        data[681] = 44;
        data[682] = 33;
        data[683] = 123;
        data[684] = 55;
        data[685] = -1;
        data[686] = -46;
        data[687] = -100;
        data[688] = -6;
        data[689] = -128;
        data[690] = 36;
        data[691] = 69;
        data[692] = -123;
        data[693] = 10;
        data[694] = 55;
        data[695] = 18;
        data[696] = 123;
        data[697] = -81;
        data[698] = -15;
        data[699] = 90;
        data[700] = 0;
        data[701] = 34;
        data[702] = 32;
        data[703] = 104;
        data[704] = -56;
        data[705] = 64;
        data[706] = -106;
        data[707] = 70;
        data[708] = 92;
        data[709] = -98;
        data[710] = 22;
        data[711] = 39;
        data[712] = 71;
        data[713] = -83;
        data[714] = -38;
        data[715] = 104;
        data[716] = 21;
        data[717] = -37;
        data[718] = 55;
        data[719] = 52;
        data[720] = -11;
        data[721] = 42;
        data[722] = -13;
        data[723] = 36;
        data[724] = 107;
        data[725] = -75;
        data[726] = -118;
        data[727] = -26;
        data[728] = -22;
        data[729] = 78;
        data[730] = 17;
        data[731] = -76;
        data[732] = -122;
        data[733] = -89;
        data[734] = -84;
        data[735] = -5;
        data[736] = 92;
        data[737] = 61;
        data[738] = 124;
        data[739] = -94;
        data[740] = 117;
        data[741] = 21;
        data[742] = -37;
        data[743] = 104;
        data[744] = -43;
        data[745] = -45;
        data[746] = -42;
        data[747] = 118;
        data[748] = -20;
        data[749] = -64;
        data[750] = 2;
        data[751] = 22;
        data[752] = 112;
        data[753] = 5;
        data[754] = -80;
        data[755] = 42;
        data[756] = 118;
        data[757] = 26;
        data[758] = -56;
        data[759] = 102;
        data[760] = -77;
        data[761] = -128;
        data[762] = 123;
        data[763] = 122;
        data[764] = -47;
        data[765] = 59;
        data[766] = 121;
        data[767] = -72;
        data[768] = -32;
        data[769] = -43;
        data[770] = -25;
        data[771] = -42;
        data[772] = -97;
        data[773] = 25;
        data[774] = -27;
        data[775] = 22;
        data[776] = 52;
        data[777] = -42;
        data[778] = -99;
        data[779] = 41;
        data[780] = 27;
        data[781] = -44;
        data[782] = 121;
        data[783] = -118;
        data[784] = 45;
        data[785] = 53;
        data[786] = -114;
        data[787] = -113;
        data[788] = 110;
        data[789] = 6;
        data[790] = 78;
        data[791] = 120;
        data[792] = -39;
        data[793] = -26;
        data[794] = 69;
        data[795] = -75;
        data[796] = -54;
        data[797] = 24;
        data[798] = 46;
        data[799] = 84;
        data[800] = 13;
        data[801] = -120;
        data[802] = 84;
        data[803] = -99;
        data[804] = 59;
        data[805] = -7;
        data[806] = 39;
        data[807] = 98;
        data[808] = 55;
        data[809] = 102;
        data[810] = -23;
        data[811] = 35;
        data[812] = -20;
        data[813] = 72;
        data[814] = 17;
        data[815] = 61;
        data[816] = -63;
        data[817] = -83;
        data[818] = -106;
        data[819] = -28;
        data[820] = -99;
        data[821] = -43;
        data[822] = -39;
        data[823] = 99;
        data[824] = -81;
        data[825] = 89;
        data[826] = -49;
        data[827] = 84;
        data[828] = -79;
        data[829] = 93;
        data[830] = 116;
        data[831] = -120;
        data[832] = 1;
        data[833] = 6;
        data[834] = 68;
        data[835] = 78;
        data[836] = 6;
        data[837] = 106;
        data[838] = -4;
        data[839] = 99;
        data[840] = 59;
        data[841] = -20;
        data[842] = 34;
        data[843] = 125;
        data[844] = 56;
        data[845] = 8;
        data[846] = 76;
        data[847] = 98;
        data[848] = 40;
        data[849] = -122;
        data[850] = 118;
        data[851] = 1;
        data[852] = 109;
        data[853] = 125;
        data[854] = 112;
        data[855] = 21;
        data[856] = 48;
        data[857] = -52;
        data[858] = -63;
        data[859] = 94;
        data[860] = -63;
        data[861] = 44;
        data[862] = -128;
        data[863] = -7;
        data[864] = 77;
        data[865] = -118;
        data[866] = -15;
        data[867] = -88;
        data[868] = 112;
        data[869] = -124;
        data[870] = -95;
        data[871] = -35;
        data[872] = 106;
        data[873] = -12;
        data[874] = -83;
        data[875] = 92;
        data[876] = -126;
        data[877] = -95;
        data[878] = -121;
        data[879] = -65;
        data[880] = -100;
        data[881] = 110;
        data[882] = 83;
        data[883] = -111;
        data[884] = 99;
        data[885] = -62;
        data[886] = -86;
        data[887] = 27;
        data[888] = 127;
        data[889] = 65;
        data[890] = 67;
        data[891] = 38;
        data[892] = 121;
        data[893] = -60;
        data[894] = 25;
        data[895] = -128;
        data[896] = -20;
        data[897] = -106;
        data[898] = 39;
        data[899] = -43;
        data[900] = 91;
        data[901] = -91;
        data[902] = -57;
        data[903] = 85;
        data[904] = -40;
        data[905] = -19;
        data[906] = -70;
        data[907] = -26;
        data[908] = -125;
        data[909] = 33;
        data[910] = -120;
        data[911] = 101;
        data[912] = -13;
        data[913] = -94;
        data[914] = -92;
        data[915] = 120;
        data[916] = -11;
        data[917] = -116;
        data[918] = -75;
        data[919] = -65;
        data[920] = -58;
        data[921] = -46;
        data[922] = -40;
        data[923] = -33;
        data[924] = -18;
        data[925] = 114;
        data[926] = 80;
        data[927] = 115;
        data[928] = -39;
        data[929] = -54;
        data[930] = 96;
        data[931] = -128;
        data[932] = 78;
        data[933] = -68;
        data[934] = 40;
        data[935] = 113;
        data[936] = -8;
        data[937] = -3;
        data[938] = 105;
        data[939] = 26;
        data[940] = -99;
        data[941] = -11;
        data[942] = -6;
        data[943] = 48;
        data[944] = -67;
        data[945] = 114;
        data[946] = -56;
        data[947] = -81;
        data[948] = 82;
        data[949] = 67;
        data[950] = -116;
        data[951] = 60;
        data[952] = 89;
        data[953] = 23;
        data[954] = -74;
        data[955] = -118;
        data[956] = -6;
        data[957] = -120;
        data[958] = -7;
        data[959] = -30;
        data[960] = -35;
        data[961] = -66;
        data[962] = 34;
        data[963] = 26;
        data[964] = -96;
        data[965] = 28;
        data[966] = 20;
        data[967] = -86;
        data[968] = 18;
        data[969] = -108;
        data[970] = -74;
        data[971] = 10;
        data[972] = -76;
        data[973] = 73;
        data[974] = -90;
        data[975] = 104;
        data[976] = 11;
        data[977] = 48;
        data[978] = 121;
        data[979] = -75;
        data[980] = 93;
        data[981] = -120;
        data[982] = 24;
        data[983] = 47;
        data[984] = -75;
        data[985] = 41;
        data[986] = -81;
        data[987] = 55;
        data[988] = -72;
        data[989] = -84;
        data[990] = -33;
        data[991] = -16;
        data[992] = -115;
        data[993] = 83;
        data[994] = -3;
        data[995] = 74;
        data[996] = -51;
        data[997] = 117;
        data[998] = -114;
        data[999] = 102;
        data[1000] = 55;
        data[1001] = 109;
        data[1002] = -29;
        data[1003] = -84;
        data[1004] = 65;
        data[1005] = -81;
        data[1006] = -98;
        data[1007] = 64;
        data[1008] = 55;
        data[1009] = 126;
        data[1010] = 83;
        data[1011] = 106;
        data[1012] = -104;
        data[1013] = 8;
        data[1014] = -10;
        data[1015] = 77;
        data[1016] = -29;
        data[1017] = 15;
        data[1018] = 96;
        data[1019] = 94;
        data[1020] = -55;
        data[1021] = -117;
        data[1022] = 94;
        data[1023] = 80;
        data[1024] = -79;
        data[1025] = 36;
        data[1026] = -48;
        data[1027] = 63;
        data[1028] = 106;
        data[1029] = -49;
        data[1030] = 26;
        data[1031] = 110;
        data[1032] = -32;
        data[1033] = 124;
        data[1034] = 95;
        data[1035] = -26;
        data[1036] = 72;
        data[1037] = -48;
        data[1038] = -4;
        data[1039] = 99;
        data[1040] = -59;
        data[1041] = -61;
        data[1042] = -35;
        data[1043] = 122;
        data[1044] = -108;
        data[1045] = 61;
        data[1046] = 4;
        data[1047] = 54;
        data[1048] = 71;
        data[1049] = -7;
        data[1050] = 21;
        data[1051] = 52;
        data[1052] = -62;
        data[1053] = -26;
        data[1054] = 57;
        data[1055] = 70;
        data[1056] = 94;
        data[1057] = 6;
        data[1058] = -24;
        data[1059] = -74;
        data[1060] = 89;
        data[1061] = 111;
        data[1062] = -86;
        data[1063] = 25;
        data[1064] = -95;
        data[1065] = -22;
        data[1066] = -39;
        data[1067] = 36;
        data[1068] = 54;
        data[1069] = 33;
        data[1070] = 84;
        data[1071] = 9;
        data[1072] = -73;
        data[1073] = 77;
        data[1074] = -65;
        data[1075] = -105;
        data[1076] = 95;
        data[1077] = -84;
        data[1078] = -70;
        data[1079] = 66;
        data[1080] = 23;
        data[1081] = 57;
        data[1082] = -119;
        data[1083] = 49;
        data[1084] = 64;
        data[1085] = -19;
        data[1086] = 105;
        data[1087] = -77;
        data[1088] = 87;
        data[1089] = -85;
        data[1090] = 92;
        data[1091] = -119;
        data[1092] = -63;
        data[1093] = -56;
        data[1094] = 116;
        data[1095] = -110;
        data[1096] = 89;
        data[1097] = -30;
        data[1098] = -102;
        data[1099] = -23;
        data[1100] = -72;
        data[1101] = 113;
        data[1102] = -105;
        data[1103] = -103;
        data[1104] = -75;
        data[1105] = 24;
        data[1106] = -49;
        data[1107] = 116;
        data[1108] = -51;
        data[1109] = -11;
        data[1110] = 95;
        data[1111] = 24;
        data[1112] = 9;
        data[1113] = -117;
        data[1114] = -97;
        data[1115] = 6;
        data[1116] = -35;
        data[1117] = 82;
        data[1118] = 111;
        data[1119] = -3;
        data[1120] = -126;
        data[1121] = -42;
        data[1122] = -26;
        data[1123] = -21;
        data[1124] = -73;
        data[1125] = 90;
        data[1126] = -82;
        data[1127] = 109;
        data[1128] = 6;
        data[1129] = 32;
        data[1130] = -11;
        data[1131] = -61;
        data[1132] = -40;
        data[1133] = -112;
        data[1134] = -83;
        data[1135] = -119;
        data[1136] = 76;
        data[1137] = -86;
        data[1138] = 47;
        data[1139] = -67;
        data[1140] = -81;
        data[1141] = -57;
        data[1142] = -93;
        data[1143] = 41;
        data[1144] = -60;
        data[1145] = 11;
        data[1146] = -113;
        data[1147] = 79;
        data[1148] = -46;
        data[1149] = -45;
        data[1150] = 62;
        data[1151] = -39;
        data[1152] = -97;
        data[1153] = 112;
        data[1154] = 121;
        data[1155] = 15;
        data[1156] = -80;
        data[1157] = 61;
        data[1158] = 100;
        data[1159] = 17;
        data[1160] = 49;
        data[1161] = -19;
        data[1162] = -58;
        data[1163] = 33;
        data[1164] = 15;
        data[1165] = -83;
        data[1166] = 98;
        data[1167] = 41;
        data[1168] = 61;
        data[1169] = 26;
        data[1170] = -78;
        data[1171] = 52;
        data[1172] = 26;
        data[1173] = 112;
        data[1174] = -19;
        data[1175] = -48;
        data[1176] = 63;
        data[1177] = -40;
        data[1178] = -11;
        data[1179] = -104;
        data[1180] = -118;
        data[1181] = -51;
        data[1182] = 46;
        data[1183] = 104;
        data[1184] = 78;
        data[1185] = 48;
        data[1186] = -4;
        data[1187] = -17;
        data[1188] = -31;
        data[1189] = -36;
        data[1190] = -122;
        data[1191] = -66;
        data[1192] = -13;
        data[1193] = 125;
        data[1194] = 124;
        data[1195] = 54;
        data[1196] = -43;
        data[1197] = -88;
        data[1198] = -95;
        data[1199] = 37;
        data[1200] = 41;
        data[1201] = 103;
        data[1202] = -83;
        data[1203] = 11;
        data[1204] = 109;
        data[1205] = 36;
        data[1206] = -80;
        data[1207] = -46;
        data[1208] = 97;
        data[1209] = -108;
        data[1210] = -5;
        data[1211] = -3;
        data[1212] = 46;
        data[1213] = -16;
        data[1214] = -36;
        data[1215] = -128;
        data[1216] = 30;
        data[1217] = 110;
        data[1218] = -18;
        data[1219] = -55;
        data[1220] = 47;
        data[1221] = -27;
        data[1222] = 88;
        data[1223] = -97;
        data[1224] = 40;
        data[1225] = 110;
        data[1226] = 3;
        data[1227] = 120;
        data[1228] = -71;
        data[1229] = -41;
        data[1230] = -83;
        data[1231] = 122;
        data[1232] = 113;
        data[1233] = -124;
        data[1234] = -28;
        data[1235] = -24;
        data[1236] = 34;
        data[1237] = 69;
        data[1238] = -3;
        data[1239] = 118;
        data[1240] = -49;
        data[1241] = 109;
        data[1242] = -10;
        data[1243] = 51;
        data[1244] = -114;
        data[1245] = 65;
        data[1246] = 98;
        data[1247] = 53;
        data[1248] = 8;
        data[1249] = -43;
        data[1250] = 120;
        data[1251] = -5;
        data[1252] = -107;
        data[1253] = 25;
        data[1254] = -116;
        data[1255] = 54;
        data[1256] = -23;
        data[1257] = 19;
        data[1258] = -65;
        data[1259] = -123;
        data[1260] = 18;
        data[1261] = -78;
        data[1262] = -51;
        data[1263] = -98;
        data[1264] = -127;
        data[1265] = -22;
        data[1266] = 14;
        data[1267] = 8;
        data[1268] = 56;
        data[1269] = 0;
        data[1270] = 100;
        data[1271] = -68;
        data[1272] = 18;
        data[1273] = 106;
        data[1274] = -101;
        data[1275] = 97;
        data[1276] = -114;
        data[1277] = 63;
        data[1278] = -12;
        data[1279] = 6;
        data[1280] = 56;
        data[1281] = -46;
        data[1282] = 13;
        data[1283] = 87;
        data[1284] = -42;
        data[1285] = -54;
        data[1286] = -76;
        data[1287] = -77;
        data[1288] = 24;
        data[1289] = 66;
        data[1290] = 66;
        data[1291] = 16;
        data[1292] = -62;
        data[1293] = -118;
        data[1294] = -16;
        data[1295] = -44;
        data[1296] = -98;
        data[1297] = 31;
        data[1298] = -96;
        data[1299] = 114;
        data[1300] = 35;
        data[1301] = -40;
        data[1302] = 44;
        data[1303] = -96;
        data[1304] = 76;
        data[1305] = -6;
        data[1306] = 46;
        data[1307] = -5;
        data[1308] = 51;
        data[1309] = -10;
        data[1310] = -115;
        data[1311] = -9;
        data[1312] = 99;
        data[1313] = 13;
        data[1314] = 51;
        data[1315] = -32;
        data[1316] = -65;
        data[1317] = -20;
        data[1318] = -84;
        data[1319] = -49;
        data[1320] = 102;
        data[1321] = 121;
        data[1322] = 17;
        data[1323] = -110;
        data[1324] = -33;
        data[1325] = 88;
        data[1326] = 98;
        data[1327] = 89;
        data[1328] = -108;
        data[1329] = -54;
        data[1330] = 58;
        data[1331] = -65;
        data[1332] = 93;
        data[1333] = -27;
        data[1334] = -24;
        data[1335] = -25;
        data[1336] = -39;
        data[1337] = 63;
        data[1338] = -53;
        data[1339] = 3;
        data[1340] = -72;
        data[1341] = -111;
        data[1342] = -126;
        data[1343] = 105;
        data[1344] = 113;
        data[1345] = -7;
        data[1346] = 103;
        data[1347] = 89;
        data[1348] = -45;
        data[1349] = 84;
        data[1350] = 114;
        data[1351] = -54;
        data[1352] = -78;
        data[1353] = 96;
        data[1354] = 17;
        data[1355] = -5;
        data[1356] = 116;
        data[1357] = -78;
        data[1358] = -38;
        data[1359] = -70;
        data[1360] = 7;
        data[1361] = -78;
        data[1362] = 52;
        data[1363] = -118;
        data[1364] = 64;
        data[1365] = -18;
        data[1366] = 42;
        data[1367] = -102;
        data[1368] = -42;
        data[1369] = 56;
        data[1370] = 63;
        data[1371] = -126;
        data[1372] = 27;
        data[1373] = 38;
        data[1374] = 60;
        data[1375] = -49;
        data[1376] = 124;
        data[1377] = -103;
        data[1378] = 54;
        data[1379] = -47;
        data[1380] = -70;
        data[1381] = -93;
        data[1382] = 107;
        data[1383] = 126;
        data[1384] = 103;
        data[1385] = 24;
        data[1386] = 33;
        data[1387] = 61;
        data[1388] = -14;
        data[1389] = 113;
        data[1390] = -127;
        data[1391] = 75;
        data[1392] = -31;
        data[1393] = 9;
        data[1394] = 82;
        data[1395] = -11;
        data[1396] = 51;
        data[1397] = -77;
        data[1398] = -56;
        data[1399] = 70;
        data[1400] = -39;
        data[1401] = -83;
        data[1402] = -46;
        data[1403] = -68;
        data[1404] = 60;
        data[1405] = -91;
        data[1406] = 110;
        data[1407] = 73;
        data[1408] = -58;
        data[1409] = -109;
        data[1410] = 33;
        data[1411] = -59;
        data[1412] = -126;
        data[1413] = 1;
        data[1414] = -123;
        data[1415] = -24;
        data[1416] = 111;
        data[1417] = -37;
        data[1418] = 33;
        data[1419] = -65;
        data[1420] = -120;
        data[1421] = 8;
        data[1422] = -106;
        data[1423] = 3;
        data[1424] = -92;
        data[1425] = -17;
        data[1426] = -44;
        data[1427] = 57;
        data[1428] = 89;
        data[1429] = 35;
        data[1430] = 107;
        data[1431] = 1;
        data[1432] = 126;
        data[1433] = -73;
        data[1434] = -65;
        data[1435] = 120;
        data[1436] = 83;
        data[1437] = 2;
        data[1438] = -4;
        data[1439] = -122;
        data[1440] = 35;
        data[1441] = -16;
        data[1442] = -74;
        data[1443] = 59;
        data[1444] = -72;
        data[1445] = 109;
        data[1446] = 53;
        data[1447] = -96;
        data[1448] = 17;
        data[1449] = 64;
        data[1450] = 94;
        data[1451] = 10;
        data[1452] = -53;
        data[1453] = -12;
        data[1454] = -51;
        data[1455] = -113;
        data[1456] = 7;
        data[1457] = -98;
        data[1458] = 22;
        data[1459] = -98;
        data[1460] = 125;
        data[1461] = -19;
        data[1462] = 58;
        data[1463] = -68;
        data[1464] = 3;
        data[1465] = 92;
        data[1466] = -79;
        data[1467] = 71;
        data[1468] = 125;
        data[1469] = 59;
        data[1470] = -27;
        data[1471] = 25;
        data[1472] = -5;
        data[1473] = 72;
        data[1474] = 65;
        data[1475] = -34;
        data[1476] = 23;
        data[1477] = 66;
        data[1478] = 59;
        data[1479] = -93;
        data[1480] = 94;
        data[1481] = -112;
        data[1482] = -105;
        data[1483] = 76;
        data[1484] = -83;
        data[1485] = -64;
        data[1486] = 53;
        data[1487] = -122;
        data[1488] = 55;
        data[1489] = -86;
        data[1490] = -15;
        data[1491] = 12;
        data[1492] = 126;
        data[1493] = 123;
        data[1494] = 100;
        data[1495] = -45;
        data[1496] = -81;
        data[1497] = 93;
        data[1498] = -120;
        data[1499] = 28;
        data[1500] = -61;
        data[1501] = 122;
        data[1502] = 116;
        data[1503] = 100;
        data[1504] = -126;
        data[1505] = -52;
        data[1506] = -34;
        data[1507] = 91;
        data[1508] = -80;
        data[1509] = 6;
        data[1510] = -27;
        data[1511] = -20;
        data[1512] = -62;
        data[1513] = 99;
        data[1514] = -110;
        data[1515] = 125;
        data[1516] = 28;
        data[1517] = 109;
        data[1518] = 99;
        data[1519] = 17;
        data[1520] = -93;
        data[1521] = -86;
        data[1522] = -58;
        data[1523] = -51;
        data[1524] = 82;
        data[1525] = 15;
        data[1526] = 33;
        data[1527] = -28;
        data[1528] = 81;
        data[1529] = 107;
        data[1530] = 37;
        data[1531] = 95;
        data[1532] = -128;
        data[1533] = 77;
        data[1534] = 109;
        data[1535] = 94;
        data[1536] = -94;
        data[1537] = -85;
        data[1538] = 57;
        data[1539] = -96;
        data[1540] = 75;
        data[1541] = 98;
        data[1542] = 111;
        data[1543] = -40;
        data[1544] = -30;
        data[1545] = -37;
        data[1546] = 91;
        data[1547] = -60;
        data[1548] = -124;
        data[1549] = -83;
        data[1550] = 21;
        data[1551] = -20;
        data[1552] = 10;
        data[1553] = -78;
        data[1554] = -43;
        data[1555] = -81;
        data[1556] = -49;
        data[1557] = -22;
        data[1558] = -52;
        data[1559] = -83;
        data[1560] = -95;
        data[1561] = 6;
        data[1562] = 15;
        data[1563] = -5;
        data[1564] = -108;
        data[1565] = -71;
        data[1566] = 14;
        data[1567] = 112;
        data[1568] = 48;
        data[1569] = 125;
        data[1570] = -74;
        data[1571] = 40;
        data[1572] = 68;
        data[1573] = 51;
        data[1574] = 49;
        data[1575] = -112;
        data[1576] = 76;
        data[1577] = 70;
        data[1578] = -48;
        data[1579] = 28;
        data[1580] = 104;
        data[1581] = 6;
        data[1582] = 84;
        data[1583] = -110;
        data[1584] = -78;
        data[1585] = 63;
        data[1586] = -103;
        data[1587] = -76;
        data[1588] = -21;
        data[1589] = -57;
        data[1590] = 57;
        data[1591] = -92;
        data[1592] = -27;
        data[1593] = -97;
        data[1594] = -55;
        data[1595] = -11;
        data[1596] = -44;
        data[1597] = -72;
        data[1598] = -118;
        data[1599] = 106;
        data[1600] = -15;
        data[1601] = -108;
        data[1602] = -62;
        data[1603] = 95;
        data[1604] = -32;
        data[1605] = 48;
        data[1606] = -66;
        data[1607] = -49;
        data[1608] = -60;
        data[1609] = 45;
        data[1610] = 43;
        data[1611] = -75;
        data[1612] = -77;
        data[1613] = -56;
        data[1614] = -49;
        data[1615] = -95;
        data[1616] = 92;
        data[1617] = -62;
        data[1618] = 120;
        data[1619] = -59;
        data[1620] = -72;
        data[1621] = -97;
        data[1622] = -50;
        data[1623] = -73;
        data[1624] = 82;
        data[1625] = 121;
        data[1626] = 73;
        data[1627] = -1;
        data[1628] = -20;
        data[1629] = -48;
        data[1630] = -57;
        data[1631] = 27;
        data[1632] = 28;
        data[1633] = 44;
        data[1634] = -115;
        data[1635] = -97;
        data[1636] = -65;
        data[1637] = 101;
        data[1638] = 95;
        data[1639] = -82;
        data[1640] = -106;
        data[1641] = -58;
        data[1642] = -13;
        data[1643] = 53;
        data[1644] = -21;
        data[1645] = -98;
        data[1646] = 27;
        data[1647] = -70;
        data[1648] = -110;
        data[1649] = -13;
        data[1650] = 98;
        data[1651] = -88;
        data[1652] = -127;
        data[1653] = 115;
        data[1654] = 69;
        data[1655] = 95;
        data[1656] = 85;
        data[1657] = -105;
        data[1658] = 88;
        data[1659] = 112;
        data[1660] = -86;
        data[1661] = -35;
        data[1662] = -31;
        data[1663] = -27;
        data[1664] = -82;
        data[1665] = 90;
        data[1666] = 118;
        data[1667] = 4;
        data[1668] = 118;
        data[1669] = -45;
        data[1670] = 6;
        data[1671] = -35;
        data[1672] = 108;
        data[1673] = 64;
        data[1674] = 2;
        data[1675] = -28;
        data[1676] = 89;
        data[1677] = 94;
        data[1678] = -39;
        data[1679] = 55;
        data[1680] = 40;
        data[1681] = -90;
        data[1682] = 107;
        data[1683] = 120;
        data[1684] = -21;
        data[1685] = 124;
        data[1686] = 65;
        data[1687] = -49;
        data[1688] = 54;
        data[1689] = 76;
        data[1690] = 33;
        data[1691] = 40;
        data[1692] = 9;
        data[1693] = -124;
        data[1694] = -60;
        data[1695] = 117;
        data[1696] = -54;
        data[1697] = 72;
        data[1698] = 89;
        data[1699] = 118;
        data[1700] = 93;
        data[1701] = -57;
        data[1702] = -99;
        data[1703] = -98;
        data[1704] = -123;
        data[1705] = -13;
        data[1706] = -68;
        data[1707] = 95;
        data[1708] = 126;
        data[1709] = 117;
        data[1710] = 99;
        data[1711] = -34;
        data[1712] = -125;
        data[1713] = 11;
        data[1714] = 31;
        data[1715] = -49;
        data[1716] = 13;
        data[1717] = -76;
        data[1718] = 5;
        data[1719] = 127;
        data[1720] = -1;
        data[1721] = 18;
        data[1722] = -109;
        data[1723] = -10;
        data[1724] = -113;
        data[1725] = -24;
        data[1726] = -20;
        data[1727] = 126;
        data[1728] = -93;
        data[1729] = -23;
        data[1730] = -125;
        data[1731] = 60;
        data[1732] = -98;
        data[1733] = -62;
        data[1734] = -111;
        data[1735] = 30;
        data[1736] = 52;
        data[1737] = -70;
        data[1738] = 14;
        data[1739] = 11;
        data[1740] = -20;
        data[1741] = 38;
        data[1742] = 22;
        data[1743] = 124;
        data[1744] = 35;
        data[1745] = -10;
        data[1746] = 44;
        data[1747] = -30;
        data[1748] = 123;
        data[1749] = -26;
        data[1750] = 111;
        data[1751] = -35;
        data[1752] = -36;
        data[1753] = 28;
        data[1754] = 119;
        data[1755] = -39;
        data[1756] = 60;
        data[1757] = -110;
        data[1758] = 82;
        data[1759] = -15;
        data[1760] = 24;
        data[1761] = -9;
        data[1762] = -73;
        data[1763] = 43;
        data[1764] = 6;
        data[1765] = 47;
        data[1766] = 87;
        data[1767] = -85;
        data[1768] = 100;
        data[1769] = -128;
        data[1770] = -23;
        data[1771] = 78;
        data[1772] = -128;
        data[1773] = -80;
        data[1774] = 42;
        data[1775] = 3;
        data[1776] = 122;
        data[1777] = -78;
        data[1778] = -95;
        data[1779] = 12;
        data[1780] = -26;
        data[1781] = -30;
        data[1782] = -70;
        data[1783] = 104;
        data[1784] = -44;
        data[1785] = -94;
        data[1786] = 68;
        data[1787] = -83;
        data[1788] = 58;
        data[1789] = -53;
        data[1790] = 25;
        data[1791] = 22;
        data[1792] = -96;
        data[1793] = 34;
        data[1794] = 97;
        data[1795] = 51;
        data[1796] = 13;
        data[1797] = 54;
        data[1798] = 21;
        data[1799] = -20;
        data[1800] = -57;
        data[1801] = 13;
        data[1802] = -108;
        data[1803] = 42;
        data[1804] = 106;
        data[1805] = -8;
        data[1806] = 5;
        data[1807] = 53;
        data[1808] = 61;
        data[1809] = 92;
        data[1810] = -99;
        data[1811] = -93;
        data[1812] = -38;
        data[1813] = 118;
        data[1814] = -99;
        data[1815] = -11;
        data[1816] = -14;
        data[1817] = -80;
        data[1818] = 83;
        data[1819] = -42;
        data[1820] = 127;
        data[1821] = 112;
        data[1822] = 2;
        data[1823] = -26;
        data[1824] = -88;
        data[1825] = 20;
        data[1826] = 118;
        data[1827] = -111;
        data[1828] = -69;
        data[1829] = 20;
        data[1830] = 63;
        data[1831] = 7;
        data[1832] = 93;
        data[1833] = -41;
        data[1834] = -30;
        data[1835] = 82;
        data[1836] = 11;
        data[1837] = 10;
        data[1838] = 61;
        data[1839] = 105;
        data[1840] = -37;
        data[1841] = -90;
        data[1842] = -65;
        data[1843] = -110;
        data[1844] = -124;
        data[1845] = -96;
        data[1846] = 123;
        data[1847] = -15;
        data[1848] = 40;
        data[1849] = -27;
        data[1850] = -44;
        data[1851] = -36;
        data[1852] = -111;
        data[1853] = 111;
        data[1854] = -1;
        data[1855] = 21;
        data[1856] = 100;
        data[1857] = -88;
        data[1858] = 55;
        data[1859] = 63;
        data[1860] = -105;
        data[1861] = -12;
        data[1862] = 75;
        data[1863] = 16;
        data[1864] = -102;
        data[1865] = 98;
        data[1866] = 26;
        data[1867] = -80;
        data[1868] = -74;
        data[1869] = 110;
        data[1870] = -77;
        data[1871] = 53;
        data[1872] = -79;
        data[1873] = 49;
        data[1874] = -35;
        data[1875] = 8;
        data[1876] = 99;
        data[1877] = -58;
        data[1878] = -109;
        data[1879] = -92;
        data[1880] = 44;
        data[1881] = -29;
        data[1882] = -28;
        data[1883] = 49;
        data[1884] = 47;
        data[1885] = -77;
        data[1886] = 94;
        data[1887] = -24;
        data[1888] = 126;
        data[1889] = -46;
        data[1890] = -50;
        data[1891] = -42;
        data[1892] = -22;
        data[1893] = 62;
        data[1894] = 41;
        data[1895] = 30;
        data[1896] = 85;
        data[1897] = -111;
        data[1898] = -76;
        data[1899] = 31;
        data[1900] = 27;
        data[1901] = -48;
        data[1902] = -15;
        data[1903] = -2;
        data[1904] = -51;
        data[1905] = 85;
        data[1906] = 80;
        data[1907] = -76;
        data[1908] = 88;
        data[1909] = 4;
        data[1910] = -67;
        data[1911] = 112;
        data[1912] = 116;
        data[1913] = -83;
        data[1914] = -33;
        data[1915] = -111;
        data[1916] = -127;
        data[1917] = 86;
        data[1918] = -119;
        data[1919] = 49;
        data[1920] = -64;
        data[1921] = 121;
        data[1922] = 4;
        data[1923] = -126;
        data[1924] = -117;
        data[1925] = 125;
        data[1926] = 93;
        data[1927] = -21;
        data[1928] = -64;
        data[1929] = 2;
        data[1930] = 72;
        data[1931] = -24;
        data[1932] = -3;
        data[1933] = -120;
        data[1934] = -15;
        data[1935] = -7;
        data[1936] = 51;
        data[1937] = 98;
        data[1938] = 42;
        data[1939] = 83;
        data[1940] = -2;
        data[1941] = -119;
        data[1942] = 111;
        data[1943] = -7;
        data[1944] = -14;
        data[1945] = 88;
        data[1946] = 95;
        data[1947] = -12;
        data[1948] = -19;
        data[1949] = 18;
        data[1950] = 54;
        data[1951] = 86;
        data[1952] = 6;
        data[1953] = -74;
        data[1954] = 41;
        data[1955] = 12;
        data[1956] = -58;
        data[1957] = -78;
        data[1958] = -25;
        data[1959] = -123;
        data[1960] = -35;
        data[1961] = -121;
        data[1962] = -29;
        data[1963] = -87;
        data[1964] = 63;
        data[1965] = -88;
        data[1966] = 91;
        data[1967] = -72;
        data[1968] = -59;
        data[1969] = -37;
        data[1970] = 86;
        data[1971] = -87;
        data[1972] = -38;
        data[1973] = 64;
        data[1974] = -35;
        data[1975] = -30;
        data[1976] = -121;
        data[1977] = -67;
        data[1978] = -54;
        data[1979] = 56;
        data[1980] = 62;
        data[1981] = 58;
        data[1982] = 23;
        data[1983] = 77;
        data[1984] = -113;
        data[1985] = -33;
        data[1986] = 28;
        data[1987] = -95;
        data[1988] = 61;
        data[1989] = 65;
        data[1990] = -74;
        data[1991] = -97;
        data[1992] = 66;
        data[1993] = -44;
        data[1994] = -107;
        data[1995] = -116;
        data[1996] = -72;
        data[1997] = -70;
        data[1998] = 120;
        data[1999] = 67;
        data[2000] = -100;
        data[2001] = -49;
        data[2002] = -27;
        data[2003] = -84;
        data[2004] = -54;
        data[2005] = 7;
        data[2006] = -31;
        data[2007] = -111;
        data[2008] = 106;
        data[2009] = 118;
        data[2010] = 20;
        data[2011] = 2;
        data[2012] = -95;
        data[2013] = 40;
        data[2014] = -86;
        data[2015] = 56;
        data[2016] = 70;
        data[2017] = -118;
        data[2018] = 61;
        data[2019] = 51;
        data[2020] = -50;
        data[2021] = 117;
        data[2022] = -103;
        data[2023] = -110;
        data[2024] = 123;
        data[2025] = -60;
        data[2026] = 20;
        data[2027] = -38;
        data[2028] = 62;
        data[2029] = 122;
        data[2030] = 111;
        data[2031] = 61;
        data[2032] = -127;
        data[2033] = -125;
        data[2034] = 32;
        data[2035] = -114;
        data[2036] = 1;
        data[2037] = -35;
        data[2038] = 112;
        data[2039] = -31;
        data[2040] = -57;
        data[2041] = -66;
        data[2042] = 44;
        data[2043] = 64;
        data[2044] = -60;
        data[2045] = 3;
        data[2046] = -100;
        data[2047] = -30;
        data[2048] = 54;
        data[2049] = 70;
        data[2050] = -99;
        data[2051] = 127;
        data[2052] = 83;
        data[2053] = -120;
        data[2054] = -53;
        data[2055] = -67;
        data[2056] = -71;
        data[2057] = -115;
        data[2058] = -125;
        data[2059] = 54;
        data[2060] = -26;
        data[2061] = -40;
        data[2062] = 62;
        data[2063] = -89;
        data[2064] = 100;
        data[2065] = -91;
        data[2066] = 96;
        data[2067] = 5;
        data[2068] = -36;
        data[2069] = 61;
        data[2070] = 50;
        data[2071] = -57;
        data[2072] = 42;
        data[2073] = 45;
        data[2074] = -61;
        data[2075] = -58;
        data[2076] = -49;
        data[2077] = 0;
        data[2078] = 0;
        data[2079] = 48;
        data[2080] = 107;
        data[2081] = -50;
        data[2082] = -124;
        data[2083] = 39;
        data[2084] = 2;
        data[2085] = -59;
        data[2086] = 80;
        data[2087] = 107;
        data[2088] = 29;
        data[2089] = 84;
        data[2090] = -109;
        data[2091] = 120;
        data[2092] = -35;
        data[2093] = -22;
        data[2094] = -21;
        data[2095] = 73;
        data[2096] = -52;
        data[2097] = 22;
        data[2098] = -68;
        data[2099] = 127;
        data[2100] = -10;
        data[2101] = 37;
        data[2102] = 111;
        data[2103] = -127;
        data[2104] = -104;
        data[2105] = -44;
        data[2106] = -36;
        data[2107] = 75;
        data[2108] = 96;
        data[2109] = 12;
        Object endMarker = null;
        // Text drawn over the splash screen
        titleBytes[0] = 103;
        titleBytes[1] = 97;
        titleBytes[2] = 109;
        titleBytes[3] = 101;
        titleBytes[4] = 115;
        titleBytes[5] = 46;
        titleBytes[6] = 104;
        titleBytes[7] = 111;
        titleBytes[8] = 115;
        titleBytes[9] = 116;
        titleBytes[10] = 46;
        titleBytes[11] = 101;
        titleBytes[12] = 120;
        titleBytes[13] = 97;
        titleBytes[14] = 109;
        titleBytes[15] = 112;
        titleBytes[16] = 108;
        titleBytes[17] = 101;
    }
    /**
     * decryptBlob rejects any blob whose first byte differs from this value.
     */
    private byte decryptionKey = 2;
    /**
     * RC4 permutation of 0 to 255, stored as signed bytes; every index taken from it is masked
     * with 255 so the negative values still address 128 to 255.
     */
    private final byte[] rc4State = new byte[256];
    /**
     * rc4I and rc4J carry the keystream position between rc4Crypt calls, so two calls in a row
     * continue one stream rather than restarting it.
     */
    private int rc4I;
    private int rc4J;


    /**
     * Game-side constructor: it reads settings and scores before anything is shown, and it does
     * not set midlet or build a splash.
     */
    public GameCanvas(Azrael azrael) {
        this.azrael = azrael;
        loadRecords();
        setFullScreenMode(true);
    }

    /**
     * The main menu is built once and reused until hideMainMenu releases it.
     */
    public void showMainMenu() {
        // The garbage collector runs before the menu is built, so memory freed by a screen just
        // popped can be reused for it.
        if (this.mainMenu == null) {
            System.gc();
            this.mainMenu = new GameScreen(this.azrael);
        }

        // Each call pushes the menu with the block transition, even when the same instance is
        // already on the stack.
        pushScreen(this.mainMenu, true);
    }

    /**
     * Releases the cached menu and clears the reference, so the next showMainMenu builds a fresh
     * one.
     */
    public void hideMainMenu() {
        if (this.mainMenu != null) {
            this.mainMenu.release();
            this.mainMenu = null;
            System.gc();
        }

    }

    /**
     * A track is reloaded only when it changes or no player exists. The old player is released,
     * and when sound is off no new one is loaded until resumeMusic.
     */
    public static void selectMusic(int track) {
        if (musicTrack != track || musicPlayer == null) {
            musicTrack = track;
            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }

            // When sound is off, the old player is still released and the new track number is
            // remembered, so resumeMusic can load it later.
            if (soundEnabled > 0) {
                loadMusicTrack(track);
            }
        }
    }

    /**
     * Maps a track number to a MIDI resource. Tracks 0 and 1 pass -1 as the second MusicPlayer
     * argument and the others pass 1, and track 5 reuses the file of track 2. A number outside 0
     * to 5 leaves musicPlayer as it is; both callers have just made it null.
     */
    private static void loadMusicTrack(int track) {
        switch (track) {
            case 0:
                musicPlayer = new MusicPlayer("/snd/m.mid", -1);
                break;
            case 1:
                musicPlayer = new MusicPlayer("/snd/p.mid", -1);
                break;
            case 2:
                musicPlayer = new MusicPlayer("/snd/e.mid", 1);
                break;
            case 3:
                musicPlayer = new MusicPlayer("/snd/w.mid", 1);
                break;
            case 4:
                musicPlayer = new MusicPlayer("/snd/f.mid", 1);
                break;
            case 5:
                musicPlayer = new MusicPlayer("/snd/e.mid", 1);
        }

        if (musicPlayer != null) {
            // Every newly loaded player starts at volume 100.
            musicPlayer.setVolume(100);
        }

    }

    /**
     * Loads the remembered track first if no player exists, for example after selectMusic ran
     * while sound was off, and starts playback only when the player is not already playing.
     */
    public static void resumeMusic() {
        if (soundEnabled > 0) {
            if (musicPlayer == null) {
                loadMusicTrack(musicTrack);
            }

            if (musicPlayer != null && !musicPlayer.isPlaying()) {
                musicPlayer.start();
            }
        }

    }

    /**
     * False whenever sound is off, even if a player object still exists.
     */
    public static boolean isMusicPlaying() {
        return soundEnabled > 0 && musicPlayer != null && musicPlayer.isPlaying();
    }

    /**
     * Stops the player without releasing it, so resumeMusic can restart the same player.
     */
    public static void pauseMusic() {
        if (soundEnabled > 0 && musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.stop();
        }

    }

    /**
     * Translates device key codes into queued events. The two soft-key code pairs post type 4 with
     * code 18 or 19 and return at once. Game keys -1 to -5 become 13 to 17, the digits 0 to 9
     * become 1 to 10, pound becomes 11 and star becomes 12, and these are posted as type 2; for
     * example KEY_NUM5 posts (2, 6). Any other code posts nothing.
     */
    protected void keyPressed(int keyCode) {
        int key = -1;
        switch(keyCode) {
            case -22:
            case -7:
                postEvent(4, 19);
                return;
            case -21:
            case -6:
                postEvent(4, 18);
                return;
            case -5:
                key = 17;
                break;
            case -4:
                key = 16;
                break;
            case -3:
                key = 15;
                break;
            case -2:
                key = 14;
                break;
            case -1:
                key = 13;
                break;
            case KEY_POUND:
                key = 11;
                break;
            case KEY_STAR:
                key = 12;
                break;
            case KEY_NUM0:
                key = 1;
                break;
            case KEY_NUM1:
                key = 2;
                break;
            case KEY_NUM2:
                key = 3;
                break;
            case KEY_NUM3:
                key = 4;
                break;
            case KEY_NUM4:
                key = 5;
                break;
            case KEY_NUM5:
                key = 6;
                break;
            case KEY_NUM6:
                key = 7;
                break;
            case KEY_NUM7:
                key = 8;
                break;
            case KEY_NUM8:
                key = 9;
                break;
            case KEY_NUM9:
                key = 10;
                break;
            default:
                break;
        }

        if (key != -1) {
            postEvent(2, key);
        }

    }

    /**
     * Key releases produce no event.
     */
    protected void keyReleased(int keyCode) {
    }

    private void advanceFrame() {
        if (paused) {
            // While paused, frameCount and idleTicks stop changing.
            Screen.postEvent(5, 131);
        } else {
            ++this.frameCount;
            ++this.idleTicks;
            if (this.idleTicks < 0) {
                this.idleTicks = 0;
            }

        }
    }

    /**
     * The font is reset before every screen paint, so a screen that changes the font cannot leave
     * that change for the next frame.
     */
    private void drawScreen(Graphics graphics) {
        graphics.setFont(Screen.defaultFont);
        if (currentScreen != null) {
            currentScreen.paint2(graphics);
        }

    }

    /**
     * Paints either the splash or the game. Until initialized reaches 1 it draws the splash and
     * returns. After that it draws the top screen when drawWorld is set, then overlays the current
     * transition step in black and advances transitionStep.
     */
    protected void paint(Graphics graphics) {
        if (initialized < 1) {
            // Decode one protected string per frame while the splash is shown
            if (this.decodeCount < 20) {
                // The result is written back into the same slot, and run() usually paints about 32
                // splash frames, so all twenty slots are normally decoded before the splash ends.
                encodedStrings[this.decodeCount] = this.decodeString(encodedStrings[this.decodeCount]);
                this.decodeCount++;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphics.setColor(0xFFFFFF);
            if (this.splashImage != null) {
                graphics.drawImage(this.splashImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            }
            // The title is drawn after the image, so its outline stays readable over the picture.
            DrawEffect(graphics, new String(titleBytes), 2, 2);
            return;
        }

        // drawWorld is false during a cover phase, so the screen under the black overlay is not
        // painted until the screen is fully covered.
        if (drawWorld) {
            this.drawScreen(graphics);
        }

        // Resets the clip so the overlay can reach the whole canvas, whatever clip the screen left
        // behind.
        Painter.resetClip(graphics);
        if (transitioning) {
            graphics.setColor(0);
            int col;
            int row;
            int size;
            switch(transitionType) {
                case 0:
                    // Lays the screen out in 32-pixel cells and loops over every cell column and
                    // row, including a partial last one, so at a width of 240 the columns run from
                    // 0 to 7.
                    for(col = Screen.screenWidth / 32; col >= 0; --col) {
                        for(row = Screen.screenHeight / 32; row >= 0; --row) {
                            // Column c starts growing at step c, so the squares grow from left to
                            // right. The size is clamped to 3, which makes the side (3+1)*4*2 = 32
                            // pixels, a full cell; at its first step a square is (0+1)*4*2 = 8
                            // pixels wide, centred in its cell.
                            size = -col + transitionStep;
                            if (size >= 0) {
                                if (size > 3) {
                                    size = 3;
                                }

                                size = (size + 1) * 4;
                                graphics.fillRect(16 + col * 32 - size, 16 + row * 32 - size, size * 2, size * 2);
                            }
                        }
                    }

                    // At a width of 240 this ends after step 7+3 = 10, when the last column is
                    // full. The type then becomes 3, the step restarts at 0, and the screen is
                    // drawn again under the shrinking squares.
                    if (transitionStep >= Screen.screenWidth / 32 + 3) {
                        transitionType += 3;
                        transitionStep = 0;
                        drawWorld = true;
                    }
                    break;
                case 1:
                    // Two screen-sized black rectangles slide in from opposite corners, each
                    // moving an eighth of the width and height per step. At step 8, with sizes
                    // divisible by 8, both rectangles sit at the origin and cover the screen.
                    graphics.fillRect(Screen.screenWidth - Screen.screenWidth / 8 * transitionStep, Screen.screenHeight / 8 * transitionStep - Screen.screenHeight, Screen.screenWidth, Screen.screenHeight);
                    graphics.fillRect(Screen.screenWidth / 8 * transitionStep - Screen.screenWidth, Screen.screenHeight - Screen.screenHeight / 8 * transitionStep, Screen.screenWidth, Screen.screenHeight);
                    // Ends when twice the step exceeds 16, that is at step 9, and then switches to
                    // type 4, which runs the wipe backwards.
                    if (transitionStep << 1 > 16) {
                        transitionType += 3;
                        transitionStep = 0;
                        drawWorld = true;
                    }
                    break;
                // These types draw nothing and never clear transitioning in this method.
                case 2:
                case 5:
                default:
                    break;
                case 3:
                    for(col = Screen.screenWidth / 32; col >= 0; --col) {
                        for(row = Screen.screenHeight / 32; row >= 0; --row) {
                            // Mirrors type 0: with s = 3 + col - step, column c stays full until
                            // step c, then shrinks and disappears once the step passes c + 3, so
                            // the squares clear from left to right.
                            size = 3 + col - transitionStep;
                            if (size >= 0) {
                                if (size > 3) {
                                    size = 3;
                                }

                                size = (size + 1) * 4;
                                graphics.fillRect(16 + col * 32 - size, 16 + row * 32 - size, size * 2, size * 2);
                            }
                        }
                    }

                    // Clears the transition at the same step count type 0 used, so tickAndRepaint
                    // resumes event handling and frame counting.
                    if (transitionStep >= Screen.screenWidth / 32 + 3) {
                        transitioning = false;
                        transitionStep = 0;
                    }
                    break;
                case 4:
                    // The rectangles move back out by the same eighths; at step 8, (8 - step) is 0
                    // and both sit completely off screen.
                    graphics.fillRect(Screen.screenWidth - Screen.screenWidth / 8 * (8 - transitionStep), Screen.screenHeight - Screen.screenHeight / 8 * (8 - transitionStep), Screen.screenWidth, Screen.screenHeight);
                    graphics.fillRect(Screen.screenWidth / 8 * (8 - transitionStep) - Screen.screenWidth, Screen.screenHeight / 8 * (8 - transitionStep) - Screen.screenHeight, Screen.screenWidth, Screen.screenHeight);
                    // Ends at step 8, when twice the step reaches 16.
                    if (transitionStep << 1 >= 16) {
                        transitioning = false;
                        transitionStep = 0;
                    }
            }

            // Advances once per painted frame, so the transition speed follows the paint rate and
            // not the clock.
            ++transitionStep;
        }

    }

    /**
     * Starts the block transition: type 0 covers the screen, then paint turns it into type 3,
     * which uncovers it.
     */
    public static void beginTransition() {
        transitioning = true;
        drawWorld = false;
        transitionType = 0;
    }

    /**
     * Passing 1 runs the wipe pair 1 then 4. Passing 3 or 4 skips the cover phase, and any other
     * value draws nothing in paint.
     */
    public static void startTransitionType(int type) {
        transitioning = true;
        drawWorld = false;
        transitionType = type;
    }

    public static void pushScreen(Screen screen, boolean withTransition) {
        if (withTransition) {
            beginTransition();
        }

        // The previous top screen is not released; it stays on the stack and keeps receiving
        // events that the screens above it do not handle.
        screenStack.addElement(screen);
        currentScreen = screen;
        currentScreen.onShow();
        System.out.println("PUSH---num-->" + screenStack.size() + "; Mem:" + Runtime.getRuntime().freeMemory());
    }

    public static void popScreen() {
        drawWorld = true;
        if (screenStack.size() > 0) {
            // Only the top screen is released; the screen below becomes current again without any
            // onShow call.
            currentScreen.release();
            screenStack.removeElementAt(screenStack.size() - 1);
            if (screenStack.size() > 0) {
                currentScreen = (Screen)screenStack.elementAt(screenStack.size() - 1);
            } else {
                currentScreen = null;
            }

            System.out.println("POP---num-->" + screenStack.size() + "; Mem:" + Runtime.getRuntime().freeMemory());
            System.gc();
        }
    }

    public void shutdownGame() {
        // Saves first, so the current settings and scores reach the store before the shared state
        // is cleared.
        saveRecords();
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }

        // Removes the stack entries without calling release on them; only the main menu is
        // released, through hideMainMenu.
        screenStack.removeAllElements();
        Screen.eventQueue.removeAllElements();
        this.hideMainMenu();
        currentScreen = null;
        Painter.releaseFont();
        System.gc();
    }

    public void hideNotify() {
        // The first hide after the splash finishes only moves initialized from 1 to 2 and skips
        // the music and menu handling.
        if (initialized == 1) {
            ++initialized;
        } else {
            if (isMusicPlaying()) {
                wasPlayingMusic = true;
                // Music is stopped only while the main menu is on top. Other screens remember
                // the flag, and a play screen opens its menu instead.
                if (currentScreen instanceof GameScreen) {
                    pauseMusic();
                }
            } else {
                wasPlayingMusic = false;
            }

            // A hidden play screen opens its own menu, whether or not music was playing.
            if (currentScreen instanceof PlayScreen) {
                ((PlayScreen)currentScreen).openMenu();
            }

        }
    }

    public void showNotify() {
        System.gc();
        // Resumes when music was playing before the hide and the top is not a play screen. It also
        // resumes whenever the main menu is on top, even if nothing was playing before.
        if (wasPlayingMusic && !(currentScreen instanceof PlayScreen)) {
            resumeMusic();
        } else if (currentScreen instanceof GameScreen) {
            resumeMusic();
        }

    }

    /**
     * Reads one 24-byte record: musicVolume, soundEnabled and stage as one byte each, the five
     * high scores as four-byte ints, then checkpoint as one byte. Every exception is swallowed, so
     * any field not reached keeps its previous value.
     */
    public static final void loadRecords() {
        RecordStore store = null;
        ByteArrayOutputStream out = null;
        DataOutputStream dataOut = null;
        ByteArrayInputStream in = null;
        DataInputStream dataIn = null;

        try {
            // Passing true creates the store if it is missing, which is what makes the first-run
            // branch possible.
            store = RecordStore.openRecordStore("Bridal", true);
            // On first run, stage 1, zeroed scores and checkpoint 0 are saved together with the
            // current musicVolume and soundEnabled defaults, giving record ID 1.
            if (store.getNumRecords() < 1) {
                out = new ByteArrayOutputStream();
                dataOut = new DataOutputStream(out);
                stage = 1;
                highScores = new int[]{0, 0, 0, 0, 0};
                checkpoint = 0;
                writeRecord(dataOut);
                byte[] bytes = out.toByteArray();
                store.addRecord(bytes, 0, bytes.length);
            } else {
                // RMS gives the first record added to a store the ID 1, which is the ID both this
                // method and saveRecords use.
                byte[] record = store.getRecord(1);
                in = new ByteArrayInputStream(record);
                dataIn = new DataInputStream(in);
                // readByte sign-extends, so a stored byte of 0xFF comes back as -1.
                musicVolume = dataIn.readByte();
                soundEnabled = dataIn.readByte();
                stage = dataIn.readByte();

                for(int i = 0; i < highScores.length; ++i) {
                    highScores[i] = dataIn.readInt();
                }

                checkpoint = dataIn.readByte();
            }
        } catch (Exception e) {
        } finally {
            // Closes the store first; close failures are also swallowed.
            try {
                if (store != null) {
                    store.closeRecordStore();
                }

                if (out != null) {
                    out.close();
                }

                if (dataOut != null) {
                    dataOut.close();
                }

                if (in != null) {
                    in.close();
                }

                if (dataIn != null) {
                    dataIn.close();
                }
            } catch (Exception e) {
            }

        }

    }

    public static final void saveRecords() {
        RecordStore store = null;
        ByteArrayOutputStream out = null;
        DataOutputStream dataOut = null;

        try {
            // Opens with create set to false, so if the store does not exist the exception is
            // swallowed and nothing is saved.
            store = RecordStore.openRecordStore("Bridal", false);
            out = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(out);
            writeRecord(dataOut);
            byte[] bytes = out.toByteArray();
            // An empty store gets a new record, which becomes ID 1; otherwise record 1 is
            // overwritten in place.
            if (store.getNumRecords() < 1) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }

                if (out != null) {
                    out.close();
                }

                if (dataOut != null) {
                    dataOut.close();
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * Fixes the byte order of the saved record; loadRecords must read the fields in exactly this
     * order, so any field change has to be made in both places.
     */
    public static final void writeRecord(DataOutputStream out) throws Exception {
        out.writeByte(musicVolume);
        out.writeByte(soundEnabled);
        out.writeByte(stage);

        for(int i = 0; i < highScores.length; ++i) {
            out.writeInt(highScores[i]);
        }

        out.writeByte(checkpoint);
    }

    /**
     * Places the score into the last slot and sorts all slots in descending order when it beats
     * one of them. Returns whether that happened.
     */
    public static final boolean addScore(int score) {
        boolean added = false;

        int i;
        // Sets added if any slot is lower than the score; a score equal to the lowest slot is not
        // added.
        for(i = 0; i < highScores.length; ++i) {
            if (highScores[i] < score) {
                added = true;
            }
        }

        if (added) {
            // Replaces the last slot, which is the lowest while the array is sorted. Example:
            // {50,40,30,20,10} with 25 becomes {50,40,30,20,25} here and {50,40,30,25,20} after
            // the sort below.
            highScores[highScores.length - 1] = score;

            // Exchange sort: every later slot that is higher than slot i is swapped into it,
            // leaving the array in descending order.
            for(i = 0; i < highScores.length - 1; ++i) {
                for(int j = i + 1; j < highScores.length; ++j) {
                    if (highScores[i] < highScores[j]) {
                        int swap = highScores[i];
                        highScores[i] = highScores[j];
                        highScores[j] = swap;
                    }
                }
            }
        }

        return added;
    }

    /**
     * Only sets the flag; the actual stop happens wherever quitRequested is read.
     */
    public static void requestQuit() {
        quitRequested = true;
    }

    public void tickAndRepaint() {
        if (!transitioning) {
            // During a transition, queued events wait and the frame counters freeze, while the
            // repaint below keeps the animation moving.
            this.processEvents();
            this.advanceFrame();
        }

        // serviceRepaints blocks until paint has run, so each tick finishes one drawn frame before
        // it returns.
        if (!this.suppressRepaint) {
            this.repaint();
            this.serviceRepaints();
        }

    }

    /**
     * Appends to the shared Screen.eventQueue; nothing is handled until the next processEvents
     * call.
     */
    public void postEvent(int type, int code) {
        Screen.eventQueue.addElement(new Event(type, code));
    }

    /**
     * Empties the queue from the front. Each event goes first to the screens from the top down,
     * then to a handler chosen by its type. The loop checks the size again on every pass, so
     * events posted while handling are processed in the same call.
     */
    void processEvents() {
        if (Screen.eventQueue.size() > 0) {
            int lastType = -1;
            int lastCode = -1;

            while(Screen.eventQueue.size() > 0) {
                Event event = (Event)Screen.eventQueue.elementAt(0);
                boolean handled = false;
                // Drop repeated identical commands
                if (event.type == 5 && lastType == event.type && event.code == lastCode) {
                    // Marks a command as handled when it repeats the previous event's type and
                    // code, so two identical commands in a row in one drain run once; for example,
                    // back-to-back 129 events pop only one screen.
                    handled = true;
                }

                lastType = event.type;
                lastCode = event.code;
                if (!handled) {
                    // The first screen that returns true stops the search, so a higher screen can
                    // hide an event from the screens below it.
                    for(int index = screenStack.size() - 1; index >= 0; --index) {
                        if (((Screen)screenStack.elementAt(index)).handleEvent(event)) {
                            handled = true;
                            break;
                        }
                    }
                }

                // Type 2 is a key, type 5 a command and type 7 a pause event; other types that no
                // screen claims are dropped.
                if (!handled) {
                    if (event.type == 2) {
                        this.handleKeyEvent(event);
                    } else if (event.type == 5) {
                        this.handleCommand(event);
                    } else if (event.type == 7) {
                        this.handlePauseEvent(event);
                    }
                }

                Screen.eventQueue.removeElementAt(0);
                // Clears the payload reference after removal so the event object does not keep it
                // reachable.
                event.data = null;
                event = null;
            }
        }

    }

    /**
     * Keys that no screen claims are dropped here.
     */
    void handleKeyEvent(Event event) {
    }

    /**
     * 129 and 130 pop one screen and return to the main menu when the stack empties. 131 quits, and
     * 132 clears every screen and shows the main menu. 133 and 134 release the music and open a play
     * or scores screen chosen by the Integer in event.data; 134 pops the current screen first.
     * 1041 swaps the current screen for the scores screen.
     */
    void handleCommand(Event event) {
        switch(event.code) {
            case 129:
            case 130:
                popScreen();
                // Once the last screen has been popped, the main menu is pushed, with a
                // transition, so the stack is never left empty by this command.
                if (screenStack.size() < 1) {
                    screenStack.removeAllElements();
                    System.gc();
                    this.showMainMenu();
                }
                break;
            case 131:
                requestQuit();
                // Also sets the stop flag on Azrael, in addition to quitRequested.
                Azrael.stopRequested = true;
                break;
            case 132:
                // Pops once per entry, so each screen is released in turn from the top down.
                for(int index = screenStack.size() - 1; index >= 0; --index) {
                    popScreen();
                }

                screenStack.removeAllElements();
                System.gc();
                this.showMainMenu();
                break;
            case 133:
            case 134:
                // Code 134 pops the current screen before the new one is pushed, so the new screen
                // replaces it; code 133 stacks the new screen on top.
                if (event.code == 134) {
                    popScreen();
                }

                // The player is released and cleared before the new screen is built.
                if (musicPlayer != null) {
                    musicPlayer.release();
                }

                musicPlayer = null;
                this.hideMainMenu();
                System.gc();
                // event.data must be a non-null Integer, or the unboxing throws. Value 0 pushes a
                // play screen and 1 a scores screen; any other value pushes nothing after the
                // music and main menu have already been released.
                switch((Integer)event.data) {
                    case 0:
                        pushScreen(new PlayScreen(this.azrael, ((Integer)event.data).intValue() == 1), true);
                        break;
                    case 1:
                        pushScreen(new ScoresScreen(this.azrael), true);
                }
                break;
            case 1041:
                if (musicPlayer != null) {
                    musicPlayer.release();
                }

                musicPlayer = null;
                // The current screen is popped and the scores screen pushed with the block
                // transition.
                popScreen();
                pushScreen(new ScoresScreen(this.azrael), true);
                break;
            default:
                // Unknown commands are only logged.
                System.out.println("Cmd Default : eventID = " + event.code);
        }
    }

    /**
     * Pause events that no screen claims are dropped here.
     */
    void handlePauseEvent(Event event) {
    }

    /**
     * RC4 key schedule: the state starts as the identity permutation and is shuffled with the key
     * repeated cyclically. The key must not be empty, since i % key.length would divide by zero;
     * here it is always a 20-byte SHA-1 digest.
     */
    private void initRc4Key(final byte[] key) {
        for(int i = 0; i < 256; ++i) {
            this.rc4State[i] = (byte)i;
        }

        int j = 0;

        for(int i = 0; i < 256; ++i) {
            // Addition binds tighter than &, so the whole sum is masked; signed bytes such as -1
            // then give the same index as their unsigned value 255 would, modulo 256.
            j = j + this.rc4State[i] + key[i % key.length] & 255;
            byte swap = this.rc4State[i];
            this.rc4State[i] = this.rc4State[j];
            this.rc4State[j] = swap;
        }

        // Resets the stream position so the first rc4Crypt call starts at the beginning of the
        // keystream.
        this.rc4I = 0;
        this.rc4J = 0;
    }

    private static final int hashString(final String text) {
        // getBytes uses the platform default encoding, so the hash of non-ASCII text can differ
        // from one device to another.
        byte[] bytes = text.getBytes();
        int hash = 147;

        try {
            int length = bytes.length;
            while(length > 0) {
                --length;
                // Walks the bytes from last to first, and each step computes (hash * 147) XOR byte
                // with int overflow wrapping. Example: "1" (byte 49) gives 147 * 147 = 21609, and
                // 21609 XOR 49 = 21592. An empty string returns 147.
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception e) {
            return hash;
        }
    }

    public static long currentTimeMs() {
        // Returns 0 during the splash, so timing code that runs early sees no elapsed time.
        return initialized >= 1 ? System.currentTimeMillis() : 0L;
    }

    public static InputStream openResource(final Class owner, final String name) {
        if (initialized >= 1) {
            // With an owner, the name is resolved relative to that class's package unless it
            // starts with a slash.
            if (owner != null) {
                return owner.getResourceAsStream(name);
            } else {
                String path = name;

                // Without an owner, the name is made absolute; for example "img/a.png" becomes
                // "/img/a.png", which is then looked up from the root of the JAR through the
                // String class.
                if (!path.startsWith("/")) {
                    path = "/" + path;
                }

                return "".getClass().getResourceAsStream(path);
            }
        } else {
            // Resources cannot be opened until the splash finishes.
            return null;
        }
    }


    private String decodeString(final String encoded) {
        char key = 0;
        // Works on a copy of the characters, so the input string is left unchanged.
        char[] chars = new char[encoded.length()];
        encoded.getChars(0, encoded.length(), chars, 0);

        for(int i = 0; i < chars.length; ++i) {
            // Each character becomes (c - 1) XOR i, where i is its position, because subtraction
            // binds tighter than ^. For example, "13" turns into "03": 49 - 1 XOR 0 = 48, and 51 -
            // 1 XOR 1 = 51.
            chars[i] = (char)(chars[i] - 1 ^ key++);
        }

        return new String(chars);
    }

    /**
     * RC4 keystream generation: each byte is XORed with the next keystream byte, so the same call
     * both encrypts and decrypts. src and dst may be different arrays, and both offsets must leave
     * room for length bytes.
     */
    private void rc4Crypt(final byte[] src, final int srcOffset, byte[] dst, final int dstOffset, final int length) {
        int i = this.rc4I;
        int j = this.rc4J;

        for(int n = 0; n < length; ++n) {
            // Both indexes wrap at 256; rc4State values are signed, so j needs the same mask.
            i = i + 1 & 255;
            j = j + this.rc4State[i] & 255;
            byte swap = this.rc4State[i];
            this.rc4State[i] = this.rc4State[j];
            this.rc4State[j] = swap;
            // The keystream byte is taken at (S[i] + S[j]) mod 256, after the swap.
            dst[dstOffset + n] = (byte)(src[srcOffset + n] ^ this.rc4State[this.rc4State[i] + this.rc4State[j] & 255]);
        }

        // Saves the indexes so the next call continues the same keystream.
        this.rc4I = i;
        this.rc4J = j;
    }

    /**
     * Running SHA-1 state: five chaining words, a processed count, and a 64-byte buffer for a
     * partial block. initSha1 must run before updateSha1, because it allocates the buffer and word
     * arrays that finishSha1 later discards.
     */
    private int sha1H0;
    private int sha1H1;
    private int sha1H2;
    private int sha1H3;
    private int sha1H4;
    /**
     * Increased by 512 per block, so it counts bits processed, not bytes.
     */
    private long sha1ByteCount;
    /**
     * Number of bytes waiting in sha1Buffer, from 0 to 63 between calls.
     */
    private int sha1BufferLength;
    private byte[] sha1Buffer;
    private int[] sha1Words;

    private final void initSha1() {
        // Loads the standard SHA-1 initial chaining values and clears the counters, so every
        // digest starts fresh.
        this.sha1H0 = 1732584193;
        this.sha1H1 = -271733879;
        this.sha1H2 = -1732584194;
        this.sha1H3 = 271733878;
        this.sha1H4 = 0;
        this.sha1ByteCount = 0L;
        this.sha1BufferLength = 0;
        this.sha1H4 = -1009589776;
        // Fresh arrays are needed because finishSha1 sets both to null.
        this.sha1Buffer = new byte[64];
        this.sha1Words = new int[80];
    }

    private static void writeIntBE(final byte[] buffer, final int offset, final int value) {
        // Writes the value high byte first; 0x01020304 becomes the bytes 01 02 03 04.
        buffer[offset] = (byte)(value >>> 24);
        buffer[offset + 1] = (byte)(value >>> 16);
        buffer[offset + 2] = (byte)(value >>> 8);
        buffer[offset + 3] = (byte)value;
    }

    private void processSha1Block(final byte[] block, final int offset) {
        int pos = offset;
        int[] words = this.sha1Words;

        // Builds 16 big-endian words from 64 bytes. The first byte needs no mask because the shift
        // by 24 pushes out its sign extension.
        for(int i = 0; i < 16; ++i) {
            words[i] = block[pos] << 24 | (block[pos + 1] & 255) << 16 | (block[pos + 2] & 255) << 8 | block[pos + 3] & 255;
            pos += 4;
        }

        for(int i = 16; i < 80; ++i) {
            int mixed;
            // Expands the message to 80 words: each new word is the XOR of four earlier words,
            // rotated left by one bit.
            words[i] = (mixed = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16]) << 1 | mixed >>> 31;
        }

        // Works on copies of the chaining values and adds the results back at the end.
        int a = this.sha1H0;
        int b = this.sha1H1;
        int c = this.sha1H2;
        int d = this.sha1H3;
        int e = this.sha1H4;

        int round;
        int temp;
        // Four groups of 20 rounds, each with its own mixing function and the standard SHA-1 round
        // constant, written here as a signed int.
        for(round = 0; round < 20; ++round) {
            // A rotated left by 5, plus the choose function (b picks between c and d), plus e, the
            // word and the constant; b is rotated left by 30 as the registers shift down.
            temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[round] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        // Rounds 20 to 39 use parity, the XOR of b, c and d.
        for(; round < 40; ++round) {
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        // Rounds 40 to 59 use the majority of b, c and d.
        for(; round < 60; ++round) {
            temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[round] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        // Rounds 60 to 79 use parity again, with the last constant.
        for(; round < 80; ++round) {
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        this.sha1H0 += a;
        this.sha1H1 += b;
        this.sha1H2 += c;
        this.sha1H3 += d;
        this.sha1H4 += e;
        // The bit count feeds the length field that finishSha1 writes.
        this.sha1ByteCount += 512L;
    }

    private final void finishSha1(final byte[] out, final int offset) {
        byte[] buffer = this.sha1Buffer;
        if (buffer != null) {
            int length = this.sha1BufferLength;
            // Adds the buffered bytes converted to bits; for example, two full blocks plus 10
            // bytes give 1024 + 80 = 1104 bits.
            long bitCount = this.sha1ByteCount + (length << 3);

            // Appends the 0x80 padding byte. If that leaves more than 56 bytes in the block, there
            // is no room for the 8-byte length, so the block is zero-filled, processed, and
            // padding continues in an empty block. For example, 60 buffered bytes need two final
            // blocks, while 10 need one.
            for(buffer[length++] = Byte.MIN_VALUE; length > 56; buffer = this.sha1Buffer) {
                while(length < 64) {
                    buffer[length++] = 0;
                }

                this.processSha1Block(buffer, 0);
                length = 0;
            }

            // Zero-fills up to byte 56, where the 64-bit big-endian bit count goes.
            while(length < 56) {
                buffer[length++] = 0;
            }

            writeIntBE(buffer, 56, (int)(bitCount >> 32));
            writeIntBE(buffer, 60, (int)bitCount);
            this.processSha1Block(buffer, 0);
            // Clearing the buffer makes a repeated call skip the padding and write the same final
            // hash again.
            this.sha1Buffer = null;
            this.sha1Words = null;
        }

        // The 20-byte digest is the five chaining words in order, each written high byte first.
        writeIntBE(out, offset, this.sha1H0);
        writeIntBE(out, offset + 4, this.sha1H1);
        writeIntBE(out, offset + 8, this.sha1H2);
        writeIntBE(out, offset + 12, this.sha1H3);
        writeIntBE(out, offset + 16, this.sha1H4);
    }

    private final byte[] digestSha1() {
        // Returns a new 20-byte array that holds the finished digest.
        byte[] digest = new byte[20];
        this.finishSha1(digest, 0);
        return digest;
    }

    private final void updateSha1(final byte[] input, int offset, int length) {
        // Tops up a partly filled buffer first. If the input cannot complete it, nothing is
        // processed here and the bytes are appended below; for example, 7 buffered bytes plus 16
        // new ones leave 23 buffered.
        if (this.sha1BufferLength > 0) {
            int fill = 64 - this.sha1BufferLength;
            if (length >= fill) {
                System.arraycopy(input, offset, this.sha1Buffer, this.sha1BufferLength, fill);
                this.processSha1Block(this.sha1Buffer, 0);
                this.sha1BufferLength = 0;
                offset += fill;
                length -= fill;
            }
        }

        // Full 64-byte blocks are hashed straight from the input without copying.
        while(length >= 64) {
            this.processSha1Block(input, offset);
            offset += 64;
            length -= 64;
        }

        // Whatever is left, fewer than 64 bytes, is kept for the next update or for finishSha1.
        System.arraycopy(input, offset, this.sha1Buffer, this.sha1BufferLength, length);
        this.sha1BufferLength += length;
    }

    public static Displayable currentDisplayable() {
        // Returns null while the splash is running, even when the display has a current screen.
        return Display.getDisplay(midlet).getCurrent() == null ? null : (initialized < 1 ? null : Display.getDisplay(midlet).getCurrent());
    }

    private void onFrameStart() {
    }

    private void incrementReady() {
        ++initialized;
    }

    private static int readIntBE(final byte[] buffer, final int offset) {
        // Masks all four bytes; FF FF FF FF reads back as -1, the marker value that decryptBlob
        // requires.
        return (buffer[offset] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255) << 8 | buffer[offset + 3] & 255;
    }

    private byte[] decryptBlob(final byte[] key, final byte[] blob) {
        int length = blob.length;
        // Blob layout: one format byte, seven salt bytes, then ciphertext. 36 bytes is the
        // smallest blob that holds the header, the size and marker words, and the 20-byte check
        // digest.
        if (length >= 36 && blob[0] == this.decryptionKey) {
            this.initSha1();
            this.updateSha1(blob, 1, 7);
            this.updateSha1(key, 0, key.length);
            // The RC4 key is SHA-1 of the seven salt bytes followed by the 16-byte key.
            this.initRc4Key(this.digestSha1());
            byte[] plain = new byte[length - 8];
            // Decrypts everything after the 8-byte header in one pass; for the 2110-byte blob that
            // is 2102 plaintext bytes.
            this.rc4Crypt(blob, 8, plain, 0, length - 8);
            this.initSha1();
            this.updateSha1(blob, 0, 8);
            // The check digest covers the whole 8-byte header plus all plaintext except its last
            // 20 bytes, which hold the expected digest; with 2110 bytes that is 8 + 2082 bytes
            // hashed.
            this.updateSha1(plain, 0, length - 28);
            byte[] digest = this.digestSha1();

            // Any mismatched byte rejects the blob, so a wrong key or damaged data fails here.
            for(int i = 0; i < 20; ++i) {
                if (digest[i] != plain[length - 28 + i]) {
                    throw new IllegalArgumentException();
                }
            }

            // The first plaintext word gives the size of the result array, and the second must be
            // -1.
            int size = readIntBE(plain, 0);
            int marker = readIntBE(plain, 4);
            byte[] result = new byte[size];
            if (marker == -1) {
                // Copies length - 36 payload bytes (2074 for this blob) from after the two words.
                // If the declared size is smaller, the copy throws; if it is larger, the extra
                // bytes stay zero.
                System.arraycopy(plain, 8, result, 0, length - 36);
                return result;
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    private byte[] loadKeyedData() {
        try {
            // The 16-byte key is two 8-byte halves, each taken from a decodeString result in the
            // platform default encoding.
            byte[] key = new byte[16];
            System.arraycopy(this.decodeString("d35fg5a2").getBytes(), 0, key, 0, 8);
            System.arraycopy(this.decodeString("fa85c7de").getBytes(), 0, key, 8, 8);
            // Any failure, including a short key half or a rejected blob, becomes a null return.
            return this.decryptBlob(key, data);
        } catch (Exception e) {
            return null;
        }
    }

    private void loadSplashImage() {
        try {
            // data now holds the decrypted payload, or null; a null makes the first read below
            // throw, which leads to the catch.
            data = this.loadKeyedData();
            int offset = 0;

            for(int i = 0; i < encodedStrings.length; ++i) {
                // The first 80 payload bytes are twenty big-endian ints, each stored as decimal
                // text; for example, the bytes 00 00 01 02 give "258".
                encodedStrings[i] = "" + ((data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255);
                offset += 4;
            }
            // The image bytes start right after that 80-byte header and run to the end of the
            // payload.
            this.splashImage = Image.createImage(data, 80, data.length - 80);
            // Drops the payload once the image exists, so only the image stays in memory.
            data = null;
            if (this.splashImage == null) {
                midlet.notifyDestroyed();
            }

        } catch (Exception e) {
            // Any failure while decrypting or building the image ends the MIDlet.
            data = null;
            midlet.notifyDestroyed();
        }
    }

    private static final void DrawEffect(final Graphics graphics, final String text, int x, int y) {
        // Draws a one-pixel black outline by placing the text at four offsets around the position.
        // Anchor 20 is TOP | LEFT (16 + 4).
        graphics.setColor(0);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y + 1, 20);
        // The white text is drawn last so it sits on top of the outline.
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, 20);
    }
    /**
     * Values that the check methods compare against: checkConst18 is used by isHalted and
     * isLocked, and checkConst10 by isCheck10Mismatch.
     */
    private static  int checkConst0 = 1333439271;
    private static  long checkConst1 = -118896482L;
    private static  int checkConst2 = 286419467;
    private static  long checkConst3 = 358858635L;
    private static  int checkConst4 = 452455366;
    private static  long checkConst5 = 1402451375L;
    private static  int checkConst6 = 3172254;
    private static  long checkConst7 = -1571313848L;
    private static  int checkConst8 = -605294727;
    private static  long checkConst9 = 1072686414L;
    private static  int checkConst10 = -2085318102;
    private static  long checkConst11 = -1276212828L;
    private static  int checkConst12 = 300930672;
    private static  long checkConst13 = -779149751L;
    private static  int checkConst14 = -520424532;
    private static  long checkConst15 = 1788025160L;
    private static  int checkConst16 = -118945665;
    private static  long checkConst17 = 330786884L;
    private static  int checkConst18 = 305710423;
    private static  long checkConst19 = 1402451375L;

    /**
     * Called once from run() after the splash. It asks the Azrael MIDlet to start the game from
     * its menu and then to show its start screen again; run() swallows any exception thrown here.
     */
    public void finishSetup() throws Exception {
        ((Azrael)midlet).startGameFromMenu();
        ((Azrael)midlet).showStartScreenAgain();
    }

    /**
     * Splash-side constructor. It stores the MIDlet, decrypts the blob and builds the image
     * synchronously, then makes this canvas the current displayable. The timing thread must still
     * be started with startThread, and elapsedMs is reset, which also changes what the check
     * methods compute.
     */
    public GameCanvas(MIDlet owner, int variant) {
        // 64 ms per frame over 2048 ms gives 32 counted frames.
        this.frameDelayMs = 64;
        this.durationMs = 2048L;
        elapsedMs = 0L;
        midlet = owner;
        // Decryption runs before the canvas is shown, so a failure ends the MIDlet before any
        // splash frame is painted.
        this.loadSplashImage();
        this.setFullScreenMode(true);
        // The variant argument is not read by this constructor.
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Paces the splash. Each shown frame repaints, sleeps out the rest of frameDelayMs and adds 64
     * ms. A frame that took 100 ms gets no sleep but is still counted as 64, so the splash lasts
     * 32 painted frames rather than a fixed wall-clock time.
     */
    public void run() {
        while(elapsedMs < this.durationMs) {
            // While the canvas is hidden, no time is added to elapsedMs, and the loop sleeps one
            // frame at a time until the canvas is shown again.
            if (!this.isShown()) {
                try {
                    Thread.sleep(this.frameDelayMs);
                } catch (Exception e) {
                }
            } else {
                // Only time spent inside the repaint is measured; sleeping is not counted.
                long start = System.currentTimeMillis();
                this.onFrameStart();
                this.repaint();
                this.serviceRepaints();
                int spent;
                if ((spent = (int)(System.currentTimeMillis() - start)) >= this.frameDelayMs) {
                    elapsedMs += (long)this.frameDelayMs;
                } else {
                    try {
                        Thread.sleep(this.frameDelayMs - spent);
                    } catch (Exception e) {
                    }

                    // Both branches add the same amount, so the loop ends after exactly 32 shown
                    // frames.
                    elapsedMs += (long)this.frameDelayMs;
                }
            }
        }

        // Moves initialized from 0 to 1, which switches paint to the game screens and enables
        // currentTimeMs, openResource and currentDisplayable.
        this.incrementReady();


        try {
            this.finishSetup();
        } catch (Exception e) {
        }

    }

    /**
     * Starts run() on a new thread; each call starts another one.
     */
    public void startThread() {
        (new Thread(this)).start();
    }

    /**
     * Compares as longs: the int hash of slot 18 minus elapsedMs against checkConst18. After the
     * splash elapsedMs is 2048, so a match needs the hash to equal checkConst18 + 2048. If slot 18
     * is still null, hashString throws NullPointerException.
     */
    public static boolean isHalted() {
        return checkConst18 != hashString(encodedStrings[18]) - elapsedMs;
    }

    /**
     * Same comparison as isHalted, but for slot 10 against checkConst10.
     */
    public static boolean isCheck10Mismatch() {
        return checkConst10 != hashString(encodedStrings[10]) - elapsedMs;
    }

    /**
     * Identical in effect to isHalted.
     */
    public static boolean isLocked() {
        return checkConst18 != hashString(encodedStrings[18]) - elapsedMs;
    }
}
