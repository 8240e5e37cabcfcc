/*
 * Groups 198 int identifiers into eight named families, each a blank public static final field
 * that the static block assigns exactly once when the class is first initialized. Values set in
 * the block are not compile-time constants, so callers read them at run time and cannot use them
 * as switch case labels. Seven families have one member per letter A to Z and one stops at P.
 * Apart from three early Lo values, everything forms a single unbroken numeric run in which Up and
 * Lo families alternate, while the order of the assignment lines only partly follows that run.
 */
package app.resources;

public final class DrawableIds {
    /**
     * The declaration lines pair each Up family with a Lo family of the same suffix; only the
     * UpSet2 family stops early, at the letter P, giving 16 members instead of 26. Every name is a
     * blank final, so each needs exactly one assignment below or the class will not compile.
     */
    public static final int drawableUpA, drawableUpB, drawableUpC, drawableUpD, drawableUpE, drawableUpF, drawableUpG, drawableUpH, drawableUpI, drawableUpJ, drawableUpK, drawableUpL, drawableUpM, drawableUpN, drawableUpO, drawableUpP, drawableUpQ, drawableUpR, drawableUpS, drawableUpT, drawableUpU, drawableUpV, drawableUpW, drawableUpX, drawableUpY, drawableUpZ;
    public static final int drawableUpASet0, drawableUpBSet0, drawableUpCSet0, drawableUpDSet0, drawableUpESet0, drawableUpFSet0, drawableUpGSet0, drawableUpHSet0, drawableUpISet0, drawableUpJSet0, drawableUpKSet0, drawableUpLSet0, drawableUpMSet0, drawableUpNSet0, drawableUpOSet0, drawableUpPSet0, drawableUpQSet0, drawableUpRSet0, drawableUpSSet0, drawableUpTSet0, drawableUpUSet0, drawableUpVSet0, drawableUpWSet0, drawableUpXSet0, drawableUpYSet0, drawableUpZSet0;
    public static final int drawableUpASet1, drawableUpBSet1, drawableUpCSet1, drawableUpDSet1, drawableUpESet1, drawableUpFSet1, drawableUpGSet1, drawableUpHSet1, drawableUpISet1, drawableUpJSet1, drawableUpKSet1, drawableUpLSet1, drawableUpMSet1, drawableUpNSet1, drawableUpOSet1, drawableUpPSet1, drawableUpQSet1, drawableUpRSet1, drawableUpSSet1, drawableUpTSet1, drawableUpUSet1, drawableUpVSet1, drawableUpWSet1, drawableUpXSet1, drawableUpYSet1, drawableUpZSet1;
    public static final int drawableUpASet2, drawableUpBSet2, drawableUpCSet2, drawableUpDSet2, drawableUpESet2, drawableUpFSet2, drawableUpGSet2, drawableUpHSet2, drawableUpISet2, drawableUpJSet2, drawableUpKSet2, drawableUpLSet2, drawableUpMSet2, drawableUpNSet2, drawableUpOSet2, drawableUpPSet2;
    public static final int drawableLoA, drawableLoB, drawableLoC, drawableLoD, drawableLoE, drawableLoF, drawableLoG, drawableLoH, drawableLoI, drawableLoJ, drawableLoK, drawableLoL, drawableLoM, drawableLoN, drawableLoO, drawableLoP, drawableLoQ, drawableLoR, drawableLoS, drawableLoT, drawableLoU, drawableLoV, drawableLoW, drawableLoX, drawableLoY, drawableLoZ;
    public static final int drawableLoASet0, drawableLoBSet0, drawableLoCSet0, drawableLoDSet0, drawableLoESet0, drawableLoFSet0, drawableLoGSet0, drawableLoHSet0, drawableLoISet0, drawableLoJSet0, drawableLoKSet0, drawableLoLSet0, drawableLoMSet0, drawableLoNSet0, drawableLoOSet0, drawableLoPSet0, drawableLoQSet0, drawableLoRSet0, drawableLoSSet0, drawableLoTSet0, drawableLoUSet0, drawableLoVSet0, drawableLoWSet0, drawableLoXSet0, drawableLoYSet0, drawableLoZSet0;
    public static final int drawableLoASet1, drawableLoBSet1, drawableLoCSet1, drawableLoDSet1, drawableLoESet1, drawableLoFSet1, drawableLoGSet1, drawableLoHSet1, drawableLoISet1, drawableLoJSet1, drawableLoKSet1, drawableLoLSet1, drawableLoMSet1, drawableLoNSet1, drawableLoOSet1, drawableLoPSet1, drawableLoQSet1, drawableLoRSet1, drawableLoSSet1, drawableLoTSet1, drawableLoUSet1, drawableLoVSet1, drawableLoWSet1, drawableLoXSet1, drawableLoYSet1, drawableLoZSet1;
    public static final int drawableLoASet2, drawableLoBSet2, drawableLoCSet2, drawableLoDSet2, drawableLoESet2, drawableLoFSet2, drawableLoGSet2, drawableLoHSet2, drawableLoISet2, drawableLoJSet2, drawableLoKSet2, drawableLoLSet2, drawableLoMSet2, drawableLoNSet2, drawableLoOSet2, drawableLoPSet2, drawableLoQSet2, drawableLoRSet2, drawableLoSSet2, drawableLoTSet2, drawableLoUSet2, drawableLoVSet2, drawableLoWSet2, drawableLoXSet2, drawableLoYSet2, drawableLoZSet2;

    static {
        // The Up family runs consecutively from 2131231242 to 2131231267; drawableLoZ at
        // 2131231241 sits just below it, so the Lo letters D to Z and this family join into one
        // contiguous block.
        drawableUpA = 2131231242;
        drawableUpB = 2131231243;
        drawableUpC = 2131231244;
        drawableUpD = 2131231245;
        drawableUpE = 2131231246;
        drawableUpF = 2131231247;
        drawableUpG = 2131231248;
        drawableUpH = 2131231249;
        drawableUpI = 2131231250;
        drawableUpJ = 2131231251;
        drawableUpK = 2131231252;
        drawableUpL = 2131231253;
        drawableUpM = 2131231254;
        drawableUpN = 2131231255;
        drawableUpO = 2131231256;
        drawableUpP = 2131231257;
        drawableUpQ = 2131231258;
        drawableUpR = 2131231259;
        drawableUpS = 2131231260;
        drawableUpT = 2131231261;
        drawableUpU = 2131231262;
        drawableUpV = 2131231263;
        drawableUpW = 2131231264;
        drawableUpX = 2131231265;
        drawableUpY = 2131231266;
        drawableUpZ = 2131231267;
        // Unlike every other family here, Lo is not one consecutive run: drawableLoA is
        // 2131231077, drawableLoB and drawableLoC are 2131231141 and 2131231142, and only D to Z
        // climb one by one from 2131231219. A letter's value therefore cannot be found by adding
        // an offset to drawableLoA: drawableLoA plus 3 is 2131231080, while drawableLoD is
        // 2131231219.
        drawableLoA = 2131231077;
        drawableLoB = 2131231141;
        drawableLoC = 2131231142;
        drawableLoD = 2131231219;
        drawableLoE = 2131231220;
        drawableLoF = 2131231221;
        drawableLoG = 2131231222;
        drawableLoH = 2131231223;
        drawableLoI = 2131231224;
        drawableLoJ = 2131231225;
        drawableLoK = 2131231226;
        drawableLoL = 2131231227;
        drawableLoM = 2131231228;
        drawableLoN = 2131231229;
        drawableLoO = 2131231230;
        drawableLoP = 2131231231;
        drawableLoQ = 2131231232;
        drawableLoR = 2131231233;
        drawableLoS = 2131231234;
        drawableLoT = 2131231235;
        drawableLoU = 2131231236;
        drawableLoV = 2131231237;
        drawableLoW = 2131231238;
        drawableLoX = 2131231239;
        drawableLoY = 2131231240;
        drawableLoZ = 2131231241;
        // UpSet0 starts at 2131231294, one past drawableLoZSet0, so from the Up family onward the
        // blocks alternate in numeric order: Up, LoSet0, UpSet0, LoSet1, UpSet1, LoSet2, UpSet2.
        drawableUpASet0 = 2131231294;
        drawableUpBSet0 = 2131231295;
        drawableUpCSet0 = 2131231296;
        drawableUpDSet0 = 2131231297;
        drawableUpESet0 = 2131231298;
        drawableUpFSet0 = 2131231299;
        drawableUpGSet0 = 2131231300;
        drawableUpHSet0 = 2131231301;
        drawableUpISet0 = 2131231302;
        drawableUpJSet0 = 2131231303;
        drawableUpKSet0 = 2131231304;
        drawableUpLSet0 = 2131231305;
        drawableUpMSet0 = 2131231306;
        drawableUpNSet0 = 2131231307;
        drawableUpOSet0 = 2131231308;
        drawableUpPSet0 = 2131231309;
        drawableUpQSet0 = 2131231310;
        drawableUpRSet0 = 2131231311;
        drawableUpSSet0 = 2131231312;
        drawableUpTSet0 = 2131231313;
        drawableUpUSet0 = 2131231314;
        drawableUpVSet0 = 2131231315;
        drawableUpWSet0 = 2131231316;
        drawableUpXSet0 = 2131231317;
        drawableUpYSet0 = 2131231318;
        drawableUpZSet0 = 2131231319;
        // LoSet0 covers 2131231268 to 2131231293, filling the space between drawableUpZ and
        // drawableUpASet0; it is assigned after UpSet0 although its values are lower, so the order
        // of these lines says nothing about numeric order.
        drawableLoASet0 = 2131231268;
        drawableLoBSet0 = 2131231269;
        drawableLoCSet0 = 2131231270;
        drawableLoDSet0 = 2131231271;
        drawableLoESet0 = 2131231272;
        drawableLoFSet0 = 2131231273;
        drawableLoGSet0 = 2131231274;
        drawableLoHSet0 = 2131231275;
        drawableLoISet0 = 2131231276;
        drawableLoJSet0 = 2131231277;
        drawableLoKSet0 = 2131231278;
        drawableLoLSet0 = 2131231279;
        drawableLoMSet0 = 2131231280;
        drawableLoNSet0 = 2131231281;
        drawableLoOSet0 = 2131231282;
        drawableLoPSet0 = 2131231283;
        drawableLoQSet0 = 2131231284;
        drawableLoRSet0 = 2131231285;
        drawableLoSSet0 = 2131231286;
        drawableLoTSet0 = 2131231287;
        drawableLoUSet0 = 2131231288;
        drawableLoVSet0 = 2131231289;
        drawableLoWSet0 = 2131231290;
        drawableLoXSet0 = 2131231291;
        drawableLoYSet0 = 2131231292;
        drawableLoZSet0 = 2131231293;
        // LoSet1 runs 2131231320 to 2131231345, directly after drawableUpZSet0 at 2131231319; each
        // letter's value is drawableLoASet1 plus the letter's zero-based position, so
        // drawableLoDSet1 is 2131231320 plus 3, or 2131231323.
        drawableLoASet1 = 2131231320;
        drawableLoBSet1 = 2131231321;
        drawableLoCSet1 = 2131231322;
        drawableLoDSet1 = 2131231323;
        drawableLoESet1 = 2131231324;
        drawableLoFSet1 = 2131231325;
        drawableLoGSet1 = 2131231326;
        drawableLoHSet1 = 2131231327;
        drawableLoISet1 = 2131231328;
        drawableLoJSet1 = 2131231329;
        drawableLoKSet1 = 2131231330;
        drawableLoLSet1 = 2131231331;
        drawableLoMSet1 = 2131231332;
        drawableLoNSet1 = 2131231333;
        drawableLoOSet1 = 2131231334;
        drawableLoPSet1 = 2131231335;
        drawableLoQSet1 = 2131231336;
        drawableLoRSet1 = 2131231337;
        drawableLoSSet1 = 2131231338;
        drawableLoTSet1 = 2131231339;
        drawableLoUSet1 = 2131231340;
        drawableLoVSet1 = 2131231341;
        drawableLoWSet1 = 2131231342;
        drawableLoXSet1 = 2131231343;
        drawableLoYSet1 = 2131231344;
        drawableLoZSet1 = 2131231345;
        // UpSet1 is declared before the Lo families but assigned here, between LoSet1 and LoSet2,
        // matching its numeric place at 2131231346 to 2131231371 rather than its declaration
        // order.
        drawableUpASet1 = 2131231346;
        drawableUpBSet1 = 2131231347;
        drawableUpCSet1 = 2131231348;
        drawableUpDSet1 = 2131231349;
        drawableUpESet1 = 2131231350;
        drawableUpFSet1 = 2131231351;
        drawableUpGSet1 = 2131231352;
        drawableUpHSet1 = 2131231353;
        drawableUpISet1 = 2131231354;
        drawableUpJSet1 = 2131231355;
        drawableUpKSet1 = 2131231356;
        drawableUpLSet1 = 2131231357;
        drawableUpMSet1 = 2131231358;
        drawableUpNSet1 = 2131231359;
        drawableUpOSet1 = 2131231360;
        drawableUpPSet1 = 2131231361;
        drawableUpQSet1 = 2131231362;
        drawableUpRSet1 = 2131231363;
        drawableUpSSet1 = 2131231364;
        drawableUpTSet1 = 2131231365;
        drawableUpUSet1 = 2131231366;
        drawableUpVSet1 = 2131231367;
        drawableUpWSet1 = 2131231368;
        drawableUpXSet1 = 2131231369;
        drawableUpYSet1 = 2131231370;
        drawableUpZSet1 = 2131231371;
        // LoSet2 continues the run at 2131231372 to 2131231397; the static block runs once, top to
        // bottom, during class initialization, and since no assignment reads another field,
        // reordering lines within it changes no value.
        drawableLoASet2 = 2131231372;
        drawableLoBSet2 = 2131231373;
        drawableLoCSet2 = 2131231374;
        drawableLoDSet2 = 2131231375;
        drawableLoESet2 = 2131231376;
        drawableLoFSet2 = 2131231377;
        drawableLoGSet2 = 2131231378;
        drawableLoHSet2 = 2131231379;
        drawableLoISet2 = 2131231380;
        drawableLoJSet2 = 2131231381;
        drawableLoKSet2 = 2131231382;
        drawableLoLSet2 = 2131231383;
        drawableLoMSet2 = 2131231384;
        drawableLoNSet2 = 2131231385;
        drawableLoOSet2 = 2131231386;
        drawableLoPSet2 = 2131231387;
        drawableLoQSet2 = 2131231388;
        drawableLoRSet2 = 2131231389;
        drawableLoSSet2 = 2131231390;
        drawableLoTSet2 = 2131231391;
        drawableLoUSet2 = 2131231392;
        drawableLoVSet2 = 2131231393;
        drawableLoWSet2 = 2131231394;
        drawableLoXSet2 = 2131231395;
        drawableLoYSet2 = 2131231396;
        drawableLoZSet2 = 2131231397;
        // UpSet2 covers only A to P, 2131231398 to 2131231413, so it has 16 values; no Q to Z
        // fields exist for it, and stepping past P by offset from drawableUpASet2 reaches a value
        // that no field in this class holds.
        drawableUpASet2 = 2131231398;
        drawableUpBSet2 = 2131231399;
        drawableUpCSet2 = 2131231400;
        drawableUpDSet2 = 2131231401;
        drawableUpESet2 = 2131231402;
        drawableUpFSet2 = 2131231403;
        drawableUpGSet2 = 2131231404;
        drawableUpHSet2 = 2131231405;
        drawableUpISet2 = 2131231406;
        drawableUpJSet2 = 2131231407;
        drawableUpKSet2 = 2131231408;
        drawableUpLSet2 = 2131231409;
        drawableUpMSet2 = 2131231410;
        drawableUpNSet2 = 2131231411;
        drawableUpOSet2 = 2131231412;
        // 2131231413 is the highest value in the class; setting aside drawableLoA, drawableLoB and
        // drawableLoC, every value from 2131231219 up to here belongs to exactly one field, 195 in
        // all.
        drawableUpPSet2 = 2131231413;
    }
}
