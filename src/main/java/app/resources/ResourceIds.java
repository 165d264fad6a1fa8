/*
 * Holds two groups of shared static data: 399 int fields named as indices, each either set to a
 * literal from 1 to 73 or left at Java's default of 0, and 142 int arrays of id values, ranging
 * from empty to 127 entries. Nothing in the class links a given index field to a given array, so
 * that pairing is made by the code that reads them, and an index works only against an array with
 * more entries than its value. Every member is public, static and not final, so one copy exists
 * per loaded class and any code can read, overwrite or replace it. The class is abstract and
 * declares no constructor or methods, so callers reach the members through the class name.
 */
package app.resources;

/**
 * Attribute id tables and the indices of attributes within them.
 */
public abstract class ResourceIds {

    /**
     * Taken as an array position, 7 selects the eighth slot, because Java arrays count from 0.
     * Read against attrArray1, for example, it gives 2130968920 (slots 0 to 7 hold 2130968657,
     * 2130968664, 2130968665 and then 2130968916 through 2130968920). Read against any array of 7
     * or fewer entries, it throws ArrayIndexOutOfBoundsException, since no bounds check happens in
     * this class.
     */
    public static int attrIndex1 = 7;

    /**
     * The value 31 is shared with attrIndex12, and many values repeat across fields (2 alone is
     * held by more than ten of them), so a number seen at run time cannot be traced back to one
     * field; as a position, 31 needs an array of at least 32 entries.
     */
    public static int attrIndex2 = 31;

    public static int attrIndex3 = 3;

    public static int attrIndex4 = 2;

    public static int attrIndex5 = 28;

    /**
     * With no initializer this field holds 0, the default for a static int, which selects the
     * first slot of any non-empty array. attrArray4 and attrArray14 are empty, so even 0 throws
     * ArrayIndexOutOfBoundsException against them.
     */
    public static int attrIndex6;

    public static int attrIndex7 = 2;

    /**
     * Values 38, 39, 40, 41 and 42 sit in attrIndex8, attrIndex15, attrIndex23, attrIndex31 and
     * attrIndex39, a run that climbs by one every five to nine fields and continues up to 73. Each
     * value is its own literal, so inserting or moving a field leaves every other field's value
     * unchanged.
     */
    public static int attrIndex8 = 38;

    public static int attrIndex9 = 8;

    public static int attrIndex10 = 32;

    public static int attrIndex11 = 4;

    public static int attrIndex12 = 31;

    public static int attrIndex13 = 1;

    public static int attrIndex14 = 3;

    public static int attrIndex15 = 39;

    public static int attrIndex16 = 9;

    public static int attrIndex17 = 33;

    public static int attrIndex18 = 5;

    /**
     * Because no field here is final, none is a constant expression: other classes read the
     * current value at run time rather than a copy fixed when they were compiled, and these fields
     * cannot be used as switch case labels.
     */
    public static int attrIndex19;

    public static int attrIndex20 = 32;

    public static int attrIndex21 = 2;

    public static int attrIndex22 = 4;

    public static int attrIndex23 = 40;

    public static int attrIndex24 = 10;

    public static int attrIndex25 = 34;

    public static int attrIndex26 = 7;

    public static int attrIndex27 = 1;

    public static int attrIndex28 = 33;

    public static int attrIndex29 = 3;

    public static int attrIndex30 = 5;

    public static int attrIndex31 = 41;

    public static int attrIndex32 = 11;

    public static int attrIndex33 = 35;

    public static int attrIndex34 = 8;

    public static int attrIndex35 = 2;

    public static int attrIndex36 = 34;

    public static int attrIndex37 = 4;

    public static int attrIndex38 = 6;

    public static int attrIndex39 = 42;

    public static int attrIndex40 = 12;

    public static int attrIndex41 = 36;

    public static int attrIndex42 = 9;

    public static int attrIndex43 = 35;

    public static int attrIndex44 = 5;

    public static int attrIndex45 = 7;

    public static int attrIndex46 = 43;

    /**
     * Another field left at the default 0. A static field has a single slot per loaded class, so
     * an assignment made anywhere, for instance attrIndex47 = 5, is seen by every later reader,
     * and nothing in this class restores the earlier value.
     */
    public static int attrIndex47;

    public static int attrIndex48 = 13;

    public static int attrIndex49 = 37;

    public static int attrIndex50 = 10;

    public static int attrIndex51 = 6;

    public static int attrIndex52 = 8;

    public static int attrIndex53 = 44;

    public static int attrIndex54 = 1;

    public static int attrIndex55 = 14;

    public static int attrIndex56 = 39;

    public static int attrIndex57;

    public static int attrIndex58 = 7;

    public static int attrIndex59 = 9;

    /**
     * Index 45 needs an array of 46 or more entries. Among the arrays here, only attrArray19,
     * attrArray38, attrArray39, attrArray41, attrArray66 and attrArray132 are that long;
     * attrArray29, the next longest, has 42.
     */
    public static int attrIndex60 = 45;

    public static int attrIndex61 = 2;

    public static int attrIndex62 = 15;

    public static int attrIndex63 = 40;

    public static int attrIndex64;

    public static int attrIndex65 = 1;

    public static int attrIndex66 = 8;

    public static int attrIndex67 = 10;

    public static int attrIndex68 = 46;

    public static int attrIndex69 = 3;

    public static int attrIndex70 = 16;

    public static int attrIndex71 = 41;

    public static int attrIndex72 = 1;

    public static int attrIndex73 = 2;

    public static int attrIndex74 = 9;

    public static int attrIndex75 = 12;

    public static int attrIndex76 = 47;

    public static int attrIndex77 = 4;

    public static int attrIndex78 = 17;

    public static int attrIndex79 = 2;

    public static int attrIndex80 = 3;

    public static int attrIndex81 = 14;

    public static int attrIndex82 = 48;

    public static int attrIndex83 = 5;

    public static int attrIndex84 = 18;

    public static int attrIndex85 = 3;

    public static int attrIndex86 = 4;

    public static int attrIndex87 = 49;

    public static int attrIndex88 = 6;

    public static int attrIndex89 = 19;

    /**
     * attrIndex90, attrIndex92 and attrIndex93 all hold 0 through the default, while attrIndex91
     * between them is 4. Read against the one-entry attrArray2, any of the three gives 16842931,
     * whereas 4 would throw.
     */
    public static int attrIndex90;

    public static int attrIndex91 = 4;

    public static int attrIndex92;

    public static int attrIndex93;

    public static int attrIndex94 = 50;

    public static int attrIndex95 = 7;

    public static int attrIndex96 = 20;

    public static int attrIndex97 = 1;

    public static int attrIndex98 = 5;

    public static int attrIndex99 = 51;

    public static int attrIndex100 = 8;

    public static int attrIndex101 = 21;

    public static int attrIndex102 = 2;

    public static int attrIndex103 = 6;

    public static int attrIndex104;

    public static int attrIndex105 = 52;

    public static int attrIndex106 = 9;

    public static int attrIndex107 = 23;

    public static int attrIndex108 = 7;

    public static int attrIndex109 = 1;

    public static int attrIndex110 = 53;

    public static int attrIndex111 = 10;

    public static int attrIndex112;

    public static int attrIndex113;

    public static int attrIndex114 = 8;

    public static int attrIndex115 = 2;

    public static int attrIndex116 = 54;

    public static int attrIndex117 = 11;

    public static int attrIndex118 = 1;

    public static int attrIndex119 = 1;

    public static int attrIndex120 = 9;

    public static int attrIndex121;

    public static int attrIndex122 = 3;

    public static int attrIndex123 = 55;

    public static int attrIndex124 = 12;

    public static int attrIndex125 = 2;

    public static int attrIndex126;

    public static int attrIndex127 = 4;

    public static int attrIndex128 = 56;

    public static int attrIndex129 = 13;

    public static int attrIndex130 = 3;

    public static int attrIndex131;

    public static int attrIndex132 = 3;

    public static int attrIndex133;

    public static int attrIndex134;

    public static int attrIndex135 = 1;

    public static int attrIndex136 = 5;

    public static int attrIndex137 = 57;

    public static int attrIndex138 = 14;

    public static int attrIndex139 = 1;

    public static int attrIndex140 = 4;

    public static int attrIndex141 = 1;

    public static int attrIndex142 = 2;

    public static int attrIndex143 = 6;

    public static int attrIndex144 = 58;

    public static int attrIndex145 = 15;

    public static int attrIndex146 = 2;

    public static int attrIndex147 = 5;

    public static int attrIndex148 = 2;

    public static int attrIndex149 = 7;

    public static int attrIndex150 = 59;

    public static int attrIndex151 = 16;

    public static int attrIndex152;

    public static int attrIndex153 = 6;

    public static int attrIndex154 = 3;

    public static int attrIndex155;

    public static int attrIndex156 = 8;

    public static int attrIndex157 = 60;

    public static int attrIndex158 = 17;

    public static int attrIndex159 = 1;

    public static int attrIndex160 = 4;

    public static int attrIndex161;

    public static int attrIndex162 = 1;

    public static int attrIndex163 = 9;

    public static int attrIndex164 = 61;

    public static int attrIndex165 = 18;

    public static int attrIndex166 = 3;

    public static int attrIndex167;

    public static int attrIndex168 = 5;

    public static int attrIndex169 = 1;

    public static int attrIndex170 = 2;

    public static int attrIndex171 = 10;

    /**
     * After 61 in attrIndex164, the climbing run jumps to 64 here, and no field holds 62 or 63.
     * Index 64 needs at least 65 entries, which only the six long arrays listed at attrIndex60
     * provide.
     */
    public static int attrIndex172 = 64;

    public static int attrIndex173 = 19;

    public static int attrIndex174 = 4;

    public static int attrIndex175 = 1;

    public static int attrIndex176 = 6;

    public static int attrIndex177 = 1;

    public static int attrIndex178 = 2;

    public static int attrIndex179 = 3;

    public static int attrIndex180 = 11;

    public static int attrIndex181 = 65;

    public static int attrIndex182 = 20;

    public static int attrIndex183 = 5;

    public static int attrIndex184 = 2;

    public static int attrIndex185 = 7;

    public static int attrIndex186 = 2;

    public static int attrIndex187 = 3;

    public static int attrIndex188 = 4;

    public static int attrIndex189 = 12;

    public static int attrIndex190 = 66;

    public static int attrIndex191 = 21;

    public static int attrIndex192 = 6;

    public static int attrIndex193 = 3;

    public static int attrIndex194 = 11;

    public static int attrIndex195 = 3;

    public static int attrIndex196 = 4;

    public static int attrIndex197 = 5;

    public static int attrIndex198 = 13;

    public static int attrIndex199 = 67;

    public static int attrIndex200 = 22;

    public static int attrIndex201 = 7;

    public static int attrIndex202 = 4;

    public static int attrIndex203 = 12;

    public static int attrIndex204 = 4;

    public static int attrIndex205 = 5;

    public static int attrIndex206 = 6;

    public static int attrIndex207 = 14;

    public static int attrIndex208 = 68;

    public static int attrIndex209 = 23;

    public static int attrIndex210 = 8;

    public static int attrIndex211 = 5;

    public static int attrIndex212 = 5;

    public static int attrIndex213 = 6;

    public static int attrIndex214 = 7;

    public static int attrIndex215 = 15;

    public static int attrIndex216 = 69;

    public static int attrIndex217 = 24;

    public static int attrIndex218 = 9;

    public static int attrIndex219 = 6;

    public static int attrIndex220;

    public static int attrIndex221 = 6;

    public static int attrIndex222 = 7;

    public static int attrIndex223 = 8;

    public static int attrIndex224 = 16;

    public static int attrIndex225 = 70;

    public static int attrIndex226 = 25;

    public static int attrIndex227 = 10;

    public static int attrIndex228 = 7;

    public static int attrIndex229 = 1;

    public static int attrIndex230 = 7;

    public static int attrIndex231 = 8;

    public static int attrIndex232 = 9;

    public static int attrIndex233 = 17;

    public static int attrIndex234 = 71;

    public static int attrIndex235 = 26;

    public static int attrIndex236 = 11;

    public static int attrIndex237 = 8;

    public static int attrIndex238 = 2;

    public static int attrIndex239 = 8;

    public static int attrIndex240 = 9;

    public static int attrIndex241 = 10;

    public static int attrIndex242 = 18;

    public static int attrIndex243 = 72;

    public static int attrIndex244 = 12;

    public static int attrIndex245 = 9;

    public static int attrIndex246 = 3;

    public static int attrIndex247 = 9;

    public static int attrIndex248 = 11;

    public static int attrIndex249 = 19;

    /**
     * 73 is the largest value any field holds. attrArray132 has exactly 74 entries, so 73 is its
     * last slot and gives 2130969829; attrArray66 has 76 entries and gives 2130969524 there; any
     * array of 73 or fewer entries throws.
     */
    public static int attrIndex250 = 73;

    public static int attrIndex251 = 1;

    public static int attrIndex252 = 13;

    public static int attrIndex253 = 10;

    public static int attrIndex254 = 4;

    public static int attrIndex255 = 10;

    public static int attrIndex256;

    public static int attrIndex257 = 12;

    public static int attrIndex258 = 20;

    public static int attrIndex259 = 2;

    public static int attrIndex260 = 14;

    public static int attrIndex261 = 11;

    public static int attrIndex262 = 6;

    public static int attrIndex263 = 11;

    public static int attrIndex264 = 1;

    public static int attrIndex265 = 13;

    public static int attrIndex266 = 21;

    public static int attrIndex267;

    public static int attrIndex268 = 3;

    public static int attrIndex269 = 15;

    public static int attrIndex270 = 12;

    public static int attrIndex271 = 7;

    public static int attrIndex272 = 12;

    public static int attrIndex273 = 2;

    public static int attrIndex274 = 14;

    public static int attrIndex275 = 22;

    public static int attrIndex276 = 1;

    public static int attrIndex277;

    public static int attrIndex278 = 4;

    public static int attrIndex279 = 16;

    public static int attrIndex280;

    public static int attrIndex281 = 13;

    public static int attrIndex282 = 8;

    public static int attrIndex283 = 13;

    public static int attrIndex284 = 3;

    public static int attrIndex285 = 15;

    public static int attrIndex286 = 23;

    public static int attrIndex287 = 2;

    public static int attrIndex288 = 1;

    public static int attrIndex289 = 5;

    public static int attrIndex290 = 17;

    public static int attrIndex291 = 1;

    public static int attrIndex292 = 14;

    public static int attrIndex293 = 9;

    public static int attrIndex294 = 14;

    public static int attrIndex295 = 4;

    public static int attrIndex296 = 16;

    public static int attrIndex297 = 24;

    public static int attrIndex298 = 2;

    public static int attrIndex299 = 6;

    public static int attrIndex300 = 18;

    public static int attrIndex301 = 15;

    public static int attrIndex302 = 10;

    public static int attrIndex303 = 15;

    public static int attrIndex304 = 5;

    public static int attrIndex305 = 17;

    public static int attrIndex306 = 25;

    public static int attrIndex307 = 3;

    public static int attrIndex308 = 7;

    public static int attrIndex309 = 19;

    public static int attrIndex310 = 16;

    public static int attrIndex311 = 16;

    public static int attrIndex312 = 6;

    public static int attrIndex313 = 18;

    public static int attrIndex314 = 26;

    public static int attrIndex315 = 4;

    public static int attrIndex316 = 8;

    public static int attrIndex317 = 20;

    public static int attrIndex318;

    public static int attrIndex319 = 19;

    public static int attrIndex320 = 17;

    public static int attrIndex321 = 9;

    public static int attrIndex322 = 19;

    public static int attrIndex323 = 27;

    public static int attrIndex324 = 5;

    public static int attrIndex325 = 21;

    public static int attrIndex326 = 20;

    public static int attrIndex327 = 18;

    public static int attrIndex328 = 10;

    public static int attrIndex329 = 20;

    public static int attrIndex330 = 28;

    public static int attrIndex331 = 6;

    public static int attrIndex332 = 22;

    public static int attrIndex333 = 21;

    public static int attrIndex334;

    public static int attrIndex335 = 19;

    public static int attrIndex336 = 21;

    public static int attrIndex337 = 29;

    public static int attrIndex338 = 7;

    public static int attrIndex339 = 23;

    public static int attrIndex340 = 1;

    public static int attrIndex341 = 20;

    public static int attrIndex342 = 2;

    public static int attrIndex343 = 22;

    public static int attrIndex344 = 30;

    public static int attrIndex345 = 8;

    public static int attrIndex346;

    public static int attrIndex347 = 24;

    public static int attrIndex348;

    public static int attrIndex349 = 21;

    public static int attrIndex350 = 3;

    public static int attrIndex351 = 23;

    public static int attrIndex352 = 31;

    public static int attrIndex353 = 1;

    public static int attrIndex354 = 25;

    public static int attrIndex355;

    public static int attrIndex356 = 1;

    public static int attrIndex357;

    public static int attrIndex358 = 22;

    public static int attrIndex359 = 4;

    public static int attrIndex360 = 24;

    public static int attrIndex361 = 32;

    public static int attrIndex362 = 2;

    public static int attrIndex363 = 26;

    /**
     * Index 1 is in range for every array here except the two empty ones and the fourteen
     * single-entry arrays: attrArray2, 3, 25, 46, 50, 105, 107, 111, 112, 124, 125, 127, 131 and
     * 141.
     */
    public static int attrIndex364 = 1;

    public static int attrIndex365 = 2;

    public static int attrIndex366 = 1;

    public static int attrIndex367 = 23;

    public static int attrIndex368 = 5;

    public static int attrIndex369 = 25;

    public static int attrIndex370 = 33;

    public static int attrIndex371;

    public static int attrIndex372 = 3;

    public static int attrIndex373 = 27;

    public static int attrIndex374 = 2;

    public static int attrIndex375 = 3;

    public static int attrIndex376 = 24;

    public static int attrIndex377 = 6;

    public static int attrIndex378 = 26;

    public static int attrIndex379 = 34;

    public static int attrIndex380 = 1;

    public static int attrIndex381 = 4;

    public static int attrIndex382 = 28;

    public static int attrIndex383 = 25;

    public static int attrIndex384 = 35;

    public static int attrIndex385 = 2;

    public static int attrIndex386 = 5;

    public static int attrIndex387 = 29;

    public static int attrIndex388 = 1;

    public static int attrIndex389;

    public static int attrIndex390 = 26;

    public static int attrIndex391;

    public static int attrIndex392 = 36;

    public static int attrIndex393 = 6;

    public static int attrIndex394 = 30;

    public static int attrIndex395 = 2;

    public static int attrIndex396 = 1;

    public static int attrIndex397 = 27;

    public static int attrIndex398 = 1;

    /**
     * This is the last index field. Static initializers run in textual order, so every index field
     * already holds its value by the time attrArray1 below is built, although no array initializer
     * reads them.
     */
    public static int attrIndex399 = 37;

    /**
     * Holds 29 entries in ascending order, so valid positions run from 0 to 28. The value
     * 2130969032 at position 12 also occurs in attrArray11, 22, 46, 47, 49, 74, 99, 101, 113 and
     * 120, so the same id can be looked up through several tables, at a different position in
     * each.
     */
    public static int[] attrArray1 = new int[] {
            2130968657, 2130968664, 2130968665, 2130968916, 2130968917, 2130968918, 2130968919,
            2130968920, 2130968921, 2130968962, 2130968984, 2130968986, 2130969032, 2130969152, 2130969162, 2130969175,
            2130969176, 2130969195, 2130969215, 2130969253, 2130969401, 2130969601, 2130969661, 2130969673, 2130969674,
            2130969822, 2130969826, 2130969970, 2130969984,
    };

    /**
     * Has a single entry, so only index 0 is in range. 16842931 is also the first entry of
     * attrArray43, attrArray68 and attrArray101.
     */
    public static int[] attrArray2 = new int[] {
            16842931,
    };

    /**
     * Has the single entry 16843071, which also appears at position 0 in attrArray27, 3 in
     * attrArray132, 11 in attrArray38 and attrArray41, and 16 in attrArray39. Index 0 here
     * therefore does not carry over to those arrays.
     */
    public static int[] attrArray3 = new int[] {
            16843071,
    };

    /**
     * Has length 0, so every index, including the default 0, throws
     * ArrayIndexOutOfBoundsException, while a loop bounded by length runs zero times. attrArray14
     * is likewise empty; each new int[] expression creates its own object, so the two are distinct
     * arrays, not one shared instance.
     */
    public static int[] attrArray4 = new int[] {

    };

    /**
     * Five of its 6 entries also occur in attrArray1, yet at different positions: 2130969152 is at
     * 3 here and at 13 in attrArray1, and 2130968829 at position 2 has no counterpart there.
     */
    public static int[] attrArray5 = new int[] {
            2130968657, 2130968664, 2130968829, 2130969152, 2130969826, 2130969984,
    };

    public static int[] attrArray6 = new int[] {
            2130969059, 2130969222,
    };

    public static int[] attrArray7 = new int[] {
            16842994, 2130968740, 2130968743, 2130969390, 2130969391, 2130969597, 2130969764,
            2130969774,
    };

    /**
     * Its six entries match attrArray123 exactly and in the same order. The two are separate array
     * objects, so changing an entry of one leaves the other as it is.
     */
    public static int[] attrArray8 = new int[] {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
    };

    /**
     * 16843161 is the second of two entries here, the only entry of attrArray124 and the first
     * entry of attrArray10, so the same value is reached by index 1, 0 and 0 respectively.
     */
    public static int[] attrArray9 = new int[] {
            16842960, 16843161,
    };

    public static int[] attrArray10 = new int[] {
            16843161, 16843849, 16843850, 16843851,
    };

    public static int[] attrArray11 = new int[] {
            16842964, 16843919, 16844096, 2130969032, 2130969060, 2130969379, 2130969380, 2130969381,
            2130969812,
    };

    public static int[] attrArray12 = new int[] {
            2130969803, 2130969804, 2130969808, 2130969809,
    };

    public static int[] attrArray13 = new int[] {
            2130969371, 2130969372, 2130969373,
    };

    public static int[] attrArray14 = new int[] {

    };

    public static int[] attrArray15 = new int[] {
            16843033, 2130969792, 2130969967, 2130969968,
    };

    public static int[] attrArray16 = new int[] {
            16843074, 2130969961, 2130969962, 2130969963,
    };

    public static int[] attrArray17 = new int[] {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667,
    };

    /**
     * Holds 22 entries, positions 0 to 21, starting with 16842804 like attrArray17. 2130969128
     * sits at 16 here and at 12 in the 16-entry attrArray130, and both arrays end in 2130969873
     * and 2130969929.
     */
    public static int[] attrArray18 = new int[] {
            16842804, 2130968650, 2130968651, 2130968652, 2130968653, 2130968654, 2130969002,
            2130969003, 2130969004, 2130969005, 2130969007, 2130969008, 2130969009, 2130969010, 2130969036, 2130969092,
            2130969128, 2130969137, 2130969291, 2130969383, 2130969873, 2130969929,
    };

    /**
     * The longest array, with 127 entries and valid positions 0 to 126. Entries ascend from
     * 16842839 to 2130970059 with gaps, for example 2130968594 and 2130968614 to 2130968617 are
     * absent, so a position cannot be found by subtracting the first value.
     */
    public static int[] attrArray19 = new int[] {
            16842839, 16842926, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586,
            2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968595, 2130968596,
            2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605,
            2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968618,
            2130968624, 2130968625, 2130968626, 2130968627, 2130968648, 2130968709, 2130968730, 2130968731, 2130968732,
            2130968733, 2130968734, 2130968746, 2130968747, 2130968775, 2130968786, 2130968842, 2130968844, 2130968845,
            2130968847, 2130968848, 2130968849, 2130968850, 2130968875, 2130968877, 2130968899, 2130968931, 2130968981,
            2130968982, 2130968983, 2130968988, 2130968993, 2130969015, 2130969016, 2130969019, 2130969020, 2130969021,
            2130969175, 2130969208, 2130969386, 2130969387, 2130969388, 2130969389, 2130969392, 2130969393, 2130969394,
            2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969636, 2130969637, 2130969638,
            2130969660, 2130969662, 2130969687, 2130969689, 2130969690, 2130969691, 2130969728, 2130969730, 2130969731,
            2130969732, 2130969784, 2130969785, 2130969834, 2130969896, 2130969898, 2130969899, 2130969900, 2130969902,
            2130969903, 2130969904, 2130969905, 2130969917, 2130969918, 2130969987, 2130969988, 2130969990, 2130969991,
            2130970030, 2130970050, 2130970051, 2130970052, 2130970053, 2130970054, 2130970055, 2130970056, 2130970057,
            2130970058, 2130970059,
    };

    public static int[] attrArray20 = new int[] {
            2130968646, 2130968658, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672,
            2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682,
            2130968683, 2130968684, 2130969177, 2130969178, 2130969290, 2130969518, 2130969522, 2130969613, 2130969616,
            2130970027, 2130970028,
    };

    public static int[] attrArray21 = new int[] {
            16843065, 2130969159, 2130969216, 2130969531, 2130969757, 2130969759, 2130969999,
            2130970002, 2130970007,
    };

    public static int[] attrArray22 = new int[] {
            2130968622, 2130968666, 2130969032, 2130969078, 2130969079, 2130969080, 2130969081,
            2130969082, 2130969083, 2130969084, 2130969163, 2130969527, 2130969600, 2130969628, 2130969630, 2130969631,
            2130969701,
    };

    public static int[] attrArray23 = new int[] {
            16843072, 2130968906, 2130969247, 2130969736, 2130969744,
    };

    /**
     * Its first five entries equal attrArray117's first five in order, so indices 0 to 4 give the
     * same values in both. From index 5 on they differ: 2130968696 here, 2130968933 there.
     */
    public static int[] attrArray24 = new int[] {
            16843039, 16843040, 16843840, 2130968666, 2130968695, 2130968696, 2130968697, 2130968698,
            2130968699, 2130968701, 2130968702, 2130968703, 2130968704, 2130969145, 2130969454, 2130969455, 2130969456,
            2130969628, 2130969630, 2130969631, 2130969635, 2130969736, 2130969744, 2130969756,
    };

    public static int[] attrArray25 = new int[] {
            2130968628,
    };

    public static int[] attrArray26 = new int[] {
            2130969686, 2130969755,
    };

    public static int[] attrArray27 = new int[] {
            16843071, 16843072, 2130968752, 2130968753, 2130968754, 2130968756, 2130968757,
            2130968758, 2130968922, 2130968923, 2130968925, 2130968926, 2130968928,
    };

    public static int[] attrArray28 = new int[] {
            16843016, 2130968772, 2130968773, 2130968774,
    };

    /**
     * Holds 42 entries, positions 0 to 41. The seven values under 17 million, 16842804 through
     * 16843237, come first, followed by 35 larger ones in ascending order.
     */
    public static int[] attrArray29 = new int[] {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968778,
            2130968779, 2130968783, 2130968784, 2130968787, 2130968788, 2130968789, 2130968791, 2130968792, 2130968793,
            2130968794, 2130968795, 2130968796, 2130968797, 2130968802, 2130968803, 2130968804, 2130968806, 2130968822,
            2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130969048, 2130969160, 2130969196,
            2130969200, 2130969703, 2130969736, 2130969744, 2130969761, 2130969919, 2130969935,
    };

    public static int[] attrArray30 = new int[] {
            2130968777, 2130968798, 2130968799, 2130968800, 2130969733, 2130969775, 2130969776,
    };

    public static int[] attrArray31 = new int[] {
            2130969217, 2130969219, 2130969220,
    };

    public static int[] attrArray32 = new int[] {
            2130968818, 2130968821,
    };

    public static int[] attrArray33 = new int[] {
            2130968819, 2130969496, 2130969734,
    };

    public static int[] attrArray34 = new int[] {
            2130968833, 2130968834, 2130968835, 2130968929, 2130969062, 2130969063, 2130969064,
            2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969077, 2130969139, 2130969521, 2130969722,
            2130969724, 2130969813, 2130969970, 2130969972, 2130969973, 2130969980, 2130969983, 2130969986,
    };

    public static int[] attrArray35 = new int[] {
            2130969301, 2130969302,
    };

    public static int[] attrArray36 = new int[] {
            16843173, 16843551, 16844359, 2130968629, 2130969286,
    };

    public static int[] attrArray37 = new int[] {
            16843015, 2130968736, 2130968748, 2130968749,
    };

    /**
     * Holds 124 entries. attrArray41 has four values this array lacks (16843189, 16843190,
     * 2130968907, 2130968979) and lacks six it has (2130969321, 2130969344, 2130969681,
     * 2130969682, 2130970010, 2130970035), leaving it 122 long. Because all four extras come
     * early, 2130969108 sits at 36 here but at 40 there, so a single index cannot address the same
     * value in both.
     */
    public static int[] attrArray38 = new int[] {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968636,
            2130968688, 2130968689, 2130968690, 2130968771, 2130968911, 2130968912, 2130969001, 2130969108, 2130969109,
            2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118,
            2130969119, 2130969120, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969147, 2130969303,
            2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312,
            2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321,
            2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330,
            2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339,
            2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348,
            2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358,
            2130969362, 2130969375, 2130969581, 2130969582, 2130969644, 2130969652, 2130969658, 2130969681, 2130969682,
            2130969683, 2130970010, 2130970012, 2130970014, 2130970035,
    };

    /**
     * Holds 115 entries, ending in 2130969375. Its first entry, 16842948, matches the first entry
     * of attrArray38, attrArray41 and attrArray66, but its second, 16842965, begins a run absent
     * from those three, so positions diverge from index 1 onward.
     */
    public static int[] attrArray39 = new int[] {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968688, 2130968689, 2130968690, 2130968771,
            2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968908, 2130968911, 2130968912, 2130969108,
            2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117,
            2130969118, 2130969119, 2130969120, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969147,
            2130969294, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
            2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319,
            2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328,
            2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337,
            2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346,
            2130969347, 2130969348, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356,
            2130969357, 2130969358, 2130969362, 2130969370, 2130969375,
    };

    public static int[] attrArray40 = new int[] {
            2130968914, 2130969656,
    };

    public static int[] attrArray41 = new int[] {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968633, 2130968636, 2130968688, 2130968689, 2130968690, 2130968771, 2130968907, 2130968911, 2130968912,
            2130968979, 2130969001, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114,
            2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969122, 2130969123, 2130969124,
            2130969125, 2130969126, 2130969147, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308,
            2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317,
            2130969318, 2130969319, 2130969320, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327,
            2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336,
            2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969345, 2130969346,
            2130969347, 2130969348, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356,
            2130969357, 2130969358, 2130969362, 2130969375, 2130969581, 2130969582, 2130969644, 2130969652, 2130969658,
            2130969683, 2130970012, 2130970014,
    };

    public static int[] attrArray42 = new int[] {
            2130969275, 2130969811,
    };

    public static int[] attrArray43 = new int[] {
            16842931, 2130969297, 2130969298, 2130969300, 2130969349, 2130969360, 2130969361,
    };

    /**
     * Holds 11 entries. 2130968956 through 2130968961 are consecutive, but 2130968962 is absent
     * before 2130968963; that value is found in attrArray1 instead.
     */
    public static int[] attrArray44 = new int[] {
            2130968645, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961,
            2130968963, 2130968964, 2130968965, 2130969529,
    };

    public static int[] attrArray45 = new int[] {
            2130968643, 2130968644, 2130968685, 2130968841, 2130969006, 2130969144, 2130969783,
            2130969941,
    };

    public static int[] attrArray46 = new int[] {
            2130969032,
    };

    public static int[] attrArray47 = new int[] {
            2130968832, 2130969032, 2130969070, 2130969071, 2130969160, 2130969761, 2130969765,
    };

    public static int[] attrArray48 = new int[] {
            2130968693, 2130968694,
    };

    public static int[] attrArray49 = new int[] {
            16842766, 2130968666, 2130968667, 2130968708, 2130969032, 2130969048, 2130969085,
            2130969086, 2130969160, 2130969179, 2130969520, 2130969667, 2130969703, 2130969736, 2130969744, 2130969761,
            2130970021,
    };

    /**
     * A one-entry copy of attrArray48's first value: index 0 gives 2130968693 in both arrays, but
     * index 1, valid in attrArray48 for 2130968694, throws here.
     */
    public static int[] attrArray50 = new int[] {
            2130968693,
    };

    public static int[] attrArray51 = new int[] {
            2130969264, 2130969384,
    };

    /**
     * Seven consecutive values, 2130969129 to 2130969135, so here a position equals the value
     * minus 2130969129; for example, 2130969133 is at 4. attrArray53 holds the neighbouring
     * 2130969127 and 2130969136 to 2130969138.
     */
    public static int[] attrArray52 = new int[] {
            2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135,
    };

    public static int[] attrArray53 = new int[] {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969127, 2130969136, 2130969137,
            2130969138, 2130970019,
    };

    public static int[] attrArray54 = new int[] {
            16843017, 16843264, 2130969142,
    };

    public static int[] attrArray55 = new int[] {
            16842755, 16842960, 16842961,
    };

    /**
     * Equals attrArray55 with its middle entry removed, so index 1 yields 16842961 here but
     * 16842960 there, and index 2 exists only in attrArray55.
     */
    public static int[] attrArray56 = new int[] {
            16842755, 16842961,
    };

    public static int[] attrArray57 = new int[] {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051,
    };

    public static int[] attrArray58 = new int[] {
            16843173, 16844052,
    };

    public static int[] attrArray59 = new int[] {
            2130968631, 2130968705, 2130968727, 2130968930, 2130968951, 2130969209, 2130969210,
            2130969211, 2130969212, 2130969626, 2130969717, 2130969718, 2130969719, 2130970037,
    };

    public static int[] attrArray60 = new int[] {
            2130969454, 2130969455, 2130969456, 2130969628, 2130969630, 2130969631, 2130969633,
            2130969635,
    };

    /**
     * Holds 19 entries. attrArray62 and attrArray64 also start with 16843551 but skip 16843552 and
     * 16843553, so 2130969583 is at 15 here and at 13 in both of them; 2130970010, at 16 here,
     * appears in neither.
     */
    public static int[] attrArray61 = new int[] {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968955, 2130969143, 2130969581, 2130969583, 2130970010, 2130970012,
            2130970014,
    };

    public static int[] attrArray62 = new int[] {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968955, 2130969143, 2130969581, 2130969583, 2130970012, 2130970014, 2130970043, 2130970044,
            2130970045, 2130970046, 2130970047,
    };

    public static int[] attrArray63 = new int[] {
            2130968955, 2130969001, 2130969143, 2130969273, 2130969583, 2130969644, 2130969646,
            2130969647, 2130969648, 2130969649, 2130969777, 2130970012,
    };

    /**
     * Has the same 21-entry length and the same first 16 entries as attrArray62, but the tail is
     * shifted by one value: index 16 gives 2130970042 here and 2130970043 there, and 2130970047
     * occurs only in attrArray62.
     */
    public static int[] attrArray64 = new int[] {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968955, 2130969143, 2130969581, 2130969583, 2130970012, 2130970014, 2130970042, 2130970043,
            2130970044, 2130970045, 2130970046,
    };

    public static int[] attrArray65 = new int[] {
            2130969143, 2130969583, 2130969584, 2130969585, 2130969617, 2130969620, 2130969621,
            2130970016, 2130970017, 2130970018, 2130970032, 2130970033, 2130970034,
    };

    /**
     * Holds 76 entries, positions 0 to 75. The four at positions 72 to 75, 2130969519, 2130969524,
     * 2130969530 and 2130969534, appear in none of attrArray38, attrArray39 or attrArray41.
     */
    public static int[] attrArray66 = new int[] {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968688, 2130968689, 2130968690, 2130968771, 2130968911, 2130968912, 2130969147, 2130969303, 2130969304,
            2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313,
            2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322,
            2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331,
            2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969338, 2130969339, 2130969340, 2130969341,
            2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969350, 2130969351,
            2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969362, 2130969375,
            2130969519, 2130969524, 2130969530, 2130969534,
    };

    public static int[] attrArray67 = new int[] {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130968986, 2130968991, 2130969525,
            2130969760,
    };

    public static int[] attrArray68 = new int[] {
            16842931, 16842996, 16842997, 16843137,
    };

    public static int[] attrArray69 = new int[] {
            2130969214, 2130969218,
    };

    public static int[] attrArray70 = new int[] {
            16843436, 16843437,
    };

    public static int[] attrArray71 = new int[] {
            2130968659, 2130968660, 2130968661, 2130968662, 2130968666,
    };

    public static int[] attrArray72 = new int[] {
            2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473,
    };

    public static int[] attrArray73 = new int[] {
            16843296, 16843916, 2130969014, 2130969770, 2130969771, 2130969772, 2130969773,
    };

    public static int[] attrArray74 = new int[] {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968666, 2130968667,
            2130968939, 2130969032, 2130969195, 2130969197, 2130969198, 2130969199, 2130969201, 2130969202, 2130969703,
            2130969736, 2130969744, 2130969814, 2130969815, 2130969985,
    };

    public static int[] attrArray75 = new int[] {
            16842766, 2130968776, 2130969733, 2130969776,
    };

    /**
     * Its last entry, 2130970062, is the largest literal in any array here. It stays below
     * Integer.MAX_VALUE, 2147483647, by 16513585, so every value is a legal int literal, while a
     * literal above that limit would not compile in an int array.
     */
    public static int[] attrArray76 = new int[] {
            16843277, 2130968666, 2130968968, 2130968969, 2130968970, 2130968971, 2130969606,
            2130969688, 2130970060, 2130970061, 2130970062,
    };

    public static int[] attrArray77 = new int[] {
            16843191, 16843192, 16843193, 16843194, 2130969245, 2130969257, 2130969258, 2130969265,
            2130969266, 2130969271,
    };

    public static int[] attrArray78 = new int[] {
            16843237, 2130968755, 2130968778, 2130968780, 2130968781, 2130968782, 2130968783,
            2130969703, 2130969736, 2130969744, 2130969805, 2130969814, 2130969815,
    };

    public static int[] attrArray79 = new int[] {
            16843015, 2130968736, 2130968739, 2130968741, 2130968742, 2130968748, 2130968770,
            2130968785, 2130969049, 2130969056, 2130970023,
    };

    public static int[] attrArray80 = new int[] {
            2130969806, 2130969807,
    };

    public static int[] attrArray81 = new int[] {
            2130968987, 2130968989, 2130968990, 2130968992, 2130969292,
    };

    public static int[] attrArray82 = new int[] {
            2130968748, 2130970023,
    };

    /**
     * Holds just the pair 2130969736, 2130969744, which also appears adjacent in attrArray23, 24,
     * 29, 49, 74, 78, 100, 101, 116, 117, 120 and 132 at varying positions: 3 and 4 in
     * attrArray23, but 6 and 7 in attrArray117.
     */
    public static int[] attrArray83 = new int[] {
            2130969736, 2130969744,
    };

    public static int[] attrArray84 = new int[] {
            2130969946, 2130969947, 2130969948, 2130969949, 2130970003, 2130970004, 2130970005,
    };

    public static int[] attrArray85 = new int[] {
            16843958, 16844159, 2130969383,
    };

    public static int[] attrArray86 = new int[] {
            16842804, 16844159, 2130969383,
    };

    public static int[] attrArray87 = new int[] {
            2130968666, 2130968820, 2130969274,
    };

    public static int[] attrArray88 = new int[] {
            2130969402, 2130969404, 2130969600, 2130969823, 2130969971,
    };

    public static int[] attrArray89 = new int[] {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232,
    };

    /**
     * Holds 23 entries in ascending order, 13 of them under 17 million, with 16843237 at position
     * 11. Every entry of attrArray89 except 16843232 also occurs here.
     */
    public static int[] attrArray90 = new int[] {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968594, 2130968614, 2130968616, 2130968630, 2130968915,
            2130969201, 2130969202, 2130969614, 2130969758, 2130969993,
    };

    public static int[] attrArray91 = new int[] {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969666,
            2130969816,
    };

    public static int[] attrArray92 = new int[] {
            2130969535, 2130969536, 2130969537, 2130969538, 2130969539, 2130969540,
    };

    public static int[] attrArray93 = new int[] {
            2130968633, 2130968636, 2130969001, 2130969580, 2130969582, 2130969644, 2130969681,
            2130969682, 2130969683, 2130970012,
    };

    public static int[] attrArray94 = new int[] {
            2130969618, 2130969622,
    };

    public static int[] attrArray95 = new int[] {
            2130968639, 2130968952, 2130969294, 2130969541, 2130969581, 2130969762,
    };

    public static int[] attrArray96 = new int[] {
            2130968972, 2130969295,
    };

    public static int[] attrArray97 = new int[] {
            2130969867, 2130969868, 2130969869,
    };

    public static int[] attrArray98 = new int[] {
            16843093, 16843097, 16843173, 2130969453, 2130969736,
    };

    public static int[] attrArray99 = new int[] {
            2130968617, 2130968666, 2130969032, 2130969243, 2130969244, 2130969249, 2130969250,
            2130969254, 2130969255, 2130969256, 2130969268, 2130969269, 2130969270, 2130969271, 2130969289, 2130969526,
    };

    public static int[] attrArray100 = new int[] {
            2130969151, 2130969252, 2130969528, 2130969628, 2130969633, 2130969635, 2130969736,
            2130969744,
    };

    public static int[] attrArray101 = new int[] {
            16842931, 16842964, 16842973, 16843039, 2130968711, 2130968989, 2130968990, 2130969012,
            2130969032, 2130969151, 2130969244, 2130969246, 2130969248, 2130969249, 2130969250, 2130969251, 2130969256,
            2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969267, 2130969269,
            2130969271, 2130969272, 2130969526, 2130969736, 2130969744, 2130969817, 2130969818, 2130969819, 2130969820,
            2130969994,
    };

    public static int[] attrArray102 = new int[] {
            2130968817, 2130969866,
    };

    public static int[] attrArray103 = new int[] {
            2130968647, 2130968998, 2130968999, 2130969000, 2130969382, 2130969515, 2130969523,
            2130969586, 2130969604, 2130969624, 2130969716, 2130969787, 2130969788, 2130969789, 2130969790, 2130969791,
            2130969995, 2130969996, 2130969997,
    };

    public static int[] attrArray104 = new int[] {
            16843126, 16843465, 2130969625,
    };

    public static int[] attrArray105 = new int[] {
            2130969802,
    };

    public static int[] attrArray106 = new int[] {
            16842972, 16843551, 2130969337, 2130969581, 2130970035,
    };

    public static int[] attrArray107 = new int[] {
            2130969496,
    };

    public static int[] attrArray108 = new int[] {
            2130969532, 2130970025,
    };

    public static int[] attrArray109 = new int[] {
            2130969627, 2130969634,
    };

    public static int[] attrArray110 = new int[] {
            16842948, 16842987, 16842993, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091,
            2130969296, 2130969702, 2130969782, 2130969793,
    };

    public static int[] attrArray111 = new int[] {
            2130969223,
    };

    public static int[] attrArray112 = new int[] {
            2130968700,
    };

    public static int[] attrArray113 = new int[] {
            16842804, 16843087, 16843088, 2130968666, 2130968973, 2130968975, 2130969032, 2130969140,
            2130969161, 2130969600, 2130969814, 2130969815, 2130969969,
    };

    public static int[] attrArray114 = new int[] {
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968634,
            2130968635, 2130968649, 2130968656, 2130968666, 2130968822, 2130968904, 2130968974, 2130969146, 2130969151,
            2130969161, 2130969203, 2130969293, 2130969684, 2130969685, 2130969725, 2130969726, 2130969727, 2130969821,
            2130969830, 2130970022, 2130970036,
    };

    /**
     * Ten entries from 2130968934 to 2130968944, with 2130968939 absent; that value appears in
     * attrArray74. Position equals the value minus 2130968934 only up to index 4, then lags by
     * one.
     */
    public static int[] attrArray115 = new int[] {
            2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968940, 2130968941,
            2130968942, 2130968943, 2130968944,
    };

    public static int[] attrArray116 = new int[] {
            2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928,
            2130969736, 2130969744, 2130969814, 2130969815,
    };

    public static int[] attrArray117 = new int[] {
            16843039, 16843040, 16843840, 2130968666, 2130968695, 2130968933, 2130969736, 2130969744,
    };

    public static int[] attrArray118 = new int[] {
            16842766, 16842788, 16843078, 16843486, 16843487, 2130969149, 2130969150, 2130969287,
            2130969288, 2130969533, 2130969943, 2130969945, 2130969952, 2130969953, 2130969954, 2130969958, 2130969959,
            2130969960, 2130969964, 2130969965, 2130969966, 2130969999, 2130970000, 2130970001, 2130970006,
    };

    public static int[] attrArray119 = new int[] {
            2130969779, 2130969780, 2130969781,
    };

    public static int[] attrArray120 = new int[] {
            16843039, 2130968615, 2130968637, 2130968663, 2130968666, 2130968667, 2130969032,
            2130969516, 2130969736, 2130969744,
    };

    public static int[] attrArray121 = new int[] {
            16842930, 16843126, 16843131, 16843362, 2130969661,
    };

    public static int[] attrArray122 = new int[] {
            16842960, 2130968913,
    };

    public static int[] attrArray123 = new int[] {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
    };

    public static int[] attrArray124 = new int[] {
            16843161,
    };

    public static int[] attrArray125 = new int[] {
            2130968976,
    };

    public static int[] attrArray126 = new int[] {
            16843044, 16843045, 16843074, 2130969763, 2130969786, 2130969832, 2130969833, 2130969835,
            2130969955, 2130969956, 2130969957, 2130969998, 2130970008, 2130970009,
    };

    /**
     * Its single entry, 2130970023, is also the last entry of attrArray82 and of the 11-entry
     * attrArray79, so it is reached by index 0 here, 1 in attrArray82 and 10 in attrArray79.
     */
    public static int[] attrArray127 = new int[] {
            2130970023,
    };

    public static int[] attrArray128 = new int[] {
            16842754, 16842994, 16843087,
    };

    /**
     * 27 entries spanning 2130969837 to 2130969865, a range of 29 values with 2130969859 and
     * 2130969862 absent. Position equals the value minus 2130969837 only through index 21;
     * 2130969860, for example, is at 22, not 23.
     */
    public static int[] attrArray129 = new int[] {
            2130969837, 2130969838, 2130969839, 2130969840, 2130969841, 2130969842, 2130969843,
            2130969844, 2130969845, 2130969846, 2130969847, 2130969848, 2130969849, 2130969850, 2130969851, 2130969852,
            2130969853, 2130969854, 2130969855, 2130969856, 2130969857, 2130969858, 2130969860, 2130969861, 2130969863,
            2130969864, 2130969865,
    };

    public static int[] attrArray130 = new int[] {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969128, 2130969137, 2130969873, 2130969929,
    };

    public static int[] attrArray131 = new int[] {
            2130969924,
    };

    /**
     * Holds 74 entries, 7 under 17 million followed by 67 larger ones. Among the arrays long
     * enough for index 64 or more, this one is the shortest.
     */
    public static int[] attrArray132 = new int[] {
            16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968716,
            2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725,
            2130968726, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968953, 2130968954,
            2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969050,
            2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969057, 2130969058, 2130969061, 2130969155,
            2130969156, 2130969157, 2130969158, 2130969164, 2130969165, 2130969166, 2130969167, 2130969639, 2130969640,
            2130969641, 2130969642, 2130969643, 2130969653, 2130969654, 2130969655, 2130969663, 2130969664, 2130969665,
            2130969736, 2130969744, 2130969795, 2130969796, 2130969797, 2130969798, 2130969799, 2130969800, 2130969801,
            2130969827, 2130969828, 2130969829,
    };

    public static int[] attrArray133 = new int[] {
            16842804, 2130969046, 2130969047,
    };

    public static int[] attrArray134 = new int[] {
            16842927, 16843072, 2130968738, 2130968830, 2130968831, 2130968916, 2130968917,
            2130968918, 2130968919, 2130968920, 2130968921, 2130969401, 2130969403, 2130969517, 2130969526, 2130969598,
            2130969599, 2130969661, 2130969822, 2130969824, 2130969825, 2130969970, 2130969974, 2130969975, 2130969976,
            2130969977, 2130969978, 2130969979, 2130969981, 2130969982,
    };

    /**
     * Holds eight entries, seven under 17 million and then 2130968666, a value that also occurs in
     * attrArray22, 24, 49, 71, 74, 76, 87, 99, 113, 114, 117, 120 and 140.
     */
    public static int[] attrArray135 = new int[] {
            16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968666,
    };

    public static int[] attrArray136 = new int[] {
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130970010,
    };

    public static int[] attrArray137 = new int[] {
            16842960, 2130968655, 2130968909, 2130968910, 2130969017, 2130969295, 2130969578,
            2130969644, 2130969794, 2130970011, 2130970013,
    };

    public static int[] attrArray138 = new int[] {
            2130968913, 2130969697, 2130969698, 2130969699, 2130969700,
    };

    public static int[] attrArray139 = new int[] {
            16842752, 16842970, 2130969629, 2130969632, 2130969940,
    };

    /**
     * The pair 2130968666, 2130968667 also appears adjacent in attrArray49, attrArray74 and
     * attrArray120. The first entry, 16842964, likewise opens attrArray11 and attrArray74.
     */
    public static int[] attrArray140 = new int[] {
            16842964, 2130968666, 2130968667,
    };

    /**
     * The single entry 16842948 is also the first entry of attrArray38, 39, 41, 66 and 110, and
     * sits at position 1 in attrArray67.
     */
    public static int[] attrArray141 = new int[] {
            16842948,
    };

    /**
     * The last array, with three entries, so only indices 0 to 2 are in range. Any index field
     * holding 3 or more throws against it.
     */
    public static int[] attrArray142 = new int[] {
            16842960, 16842994, 16842995,
    };

}
