/*
 * Groups 124 int identifiers into five named families, each a blank public static final field that
 * the static block below assigns exactly once when the class is first initialized. Because the
 * values are set in the block rather than on the declarations, they are not compile-time
 * constants: other classes read them at run time instead of copying them in, and they cannot serve
 * as case labels in a switch. The class holds no methods and no mutable state.
 */
package app.resources;

public final class DimenIds {
    /**
     * Each of the five declaration lines is one family; every name here is a blank final, so
     * adding a field without a matching assignment in the static block, or assigning one twice,
     * fails compilation.
     */
    public static final int dimenUpA, dimenUpB, dimenUpC, dimenUpD, dimenUpE, dimenUpF, dimenUpG, dimenUpH, dimenUpI, dimenUpJ, dimenUpK, dimenUpL, dimenUpM, dimenUpN, dimenUpO, dimenUpP, dimenUpQ, dimenUpR, dimenUpS, dimenUpT, dimenUpU, dimenUpV, dimenUpW, dimenUpX, dimenUpY, dimenUpZ;
    public static final int dimenUpASet0, dimenUpBSet0, dimenUpCSet0, dimenUpDSet0, dimenUpESet0, dimenUpFSet0, dimenUpGSet0, dimenUpHSet0, dimenUpISet0, dimenUpJSet0, dimenUpKSet0, dimenUpLSet0, dimenUpMSet0, dimenUpNSet0, dimenUpOSet0, dimenUpPSet0, dimenUpQSet0, dimenUpRSet0, dimenUpSSet0, dimenUpTSet0, dimenUpUSet0, dimenUpVSet0, dimenUpWSet0, dimenUpXSet0, dimenUpYSet0, dimenUpZSet0;
    public static final int dimenLoA, dimenLoB, dimenLoC, dimenLoD, dimenLoE, dimenLoF, dimenLoG, dimenLoH, dimenLoI, dimenLoJ, dimenLoK, dimenLoL, dimenLoM, dimenLoN, dimenLoO, dimenLoP, dimenLoQ, dimenLoR, dimenLoS, dimenLoT, dimenLoU, dimenLoV, dimenLoW, dimenLoX, dimenLoY, dimenLoZ;
    public static final int dimenLoASet0, dimenLoBSet0, dimenLoCSet0, dimenLoDSet0, dimenLoESet0, dimenLoFSet0, dimenLoGSet0, dimenLoHSet0, dimenLoISet0, dimenLoJSet0, dimenLoKSet0, dimenLoLSet0, dimenLoMSet0, dimenLoNSet0, dimenLoOSet0, dimenLoPSet0, dimenLoQSet0, dimenLoRSet0, dimenLoSSet0, dimenLoTSet0, dimenLoUSet0, dimenLoVSet0, dimenLoWSet0, dimenLoXSet0, dimenLoYSet0, dimenLoZSet0;
    public static final int dimenLoASet1, dimenLoBSet1, dimenLoCSet1, dimenLoDSet1, dimenLoESet1, dimenLoFSet1, dimenLoGSet1, dimenLoHSet1, dimenLoISet1, dimenLoJSet1, dimenLoKSet1, dimenLoLSet1, dimenLoMSet1, dimenLoNSet1, dimenLoOSet1, dimenLoPSet1, dimenLoQSet1, dimenLoRSet1, dimenLoSSet1, dimenLoTSet1;

    static {
        // The Up family takes the 26 consecutive values 2131165668 to 2131165693 in letter order,
        // so dimenUpZ minus dimenUpA is 25.
        dimenUpA = 2131165668;
        dimenUpB = 2131165669;
        dimenUpC = 2131165670;
        dimenUpD = 2131165671;
        dimenUpE = 2131165672;
        dimenUpF = 2131165673;
        dimenUpG = 2131165674;
        dimenUpH = 2131165675;
        dimenUpI = 2131165676;
        dimenUpJ = 2131165677;
        dimenUpK = 2131165678;
        dimenUpL = 2131165679;
        dimenUpM = 2131165680;
        dimenUpN = 2131165681;
        dimenUpO = 2131165682;
        dimenUpP = 2131165683;
        dimenUpQ = 2131165684;
        dimenUpR = 2131165685;
        dimenUpS = 2131165686;
        dimenUpT = 2131165687;
        dimenUpU = 2131165688;
        dimenUpV = 2131165689;
        dimenUpW = 2131165690;
        dimenUpX = 2131165691;
        dimenUpY = 2131165692;
        dimenUpZ = 2131165693;
        // The Lo family sits directly below the Up family, at 2131165642 to 2131165667; assignment
        // order in this block is not numeric order, so code that compares or sorts these values
        // must not rely on where a line appears.
        dimenLoA = 2131165642;
        dimenLoB = 2131165643;
        dimenLoC = 2131165644;
        dimenLoD = 2131165645;
        dimenLoE = 2131165646;
        dimenLoF = 2131165647;
        dimenLoG = 2131165648;
        dimenLoH = 2131165649;
        dimenLoI = 2131165650;
        dimenLoJ = 2131165651;
        dimenLoK = 2131165652;
        dimenLoL = 2131165653;
        dimenLoM = 2131165654;
        dimenLoN = 2131165655;
        dimenLoO = 2131165656;
        dimenLoP = 2131165657;
        dimenLoQ = 2131165658;
        dimenLoR = 2131165659;
        dimenLoS = 2131165660;
        dimenLoT = 2131165661;
        dimenLoU = 2131165662;
        dimenLoV = 2131165663;
        dimenLoW = 2131165664;
        dimenLoX = 2131165665;
        dimenLoY = 2131165666;
        dimenLoZ = 2131165667;
        // UpSet0 continues upward from the end of LoSet0 rather than from the Up family: LoSet0
        // ends at 2131165719 and dimenUpASet0 is 2131165720.
        dimenUpASet0 = 2131165720;
        dimenUpBSet0 = 2131165721;
        dimenUpCSet0 = 2131165722;
        dimenUpDSet0 = 2131165723;
        dimenUpESet0 = 2131165724;
        dimenUpFSet0 = 2131165725;
        dimenUpGSet0 = 2131165726;
        dimenUpHSet0 = 2131165727;
        dimenUpISet0 = 2131165728;
        dimenUpJSet0 = 2131165729;
        dimenUpKSet0 = 2131165730;
        dimenUpLSet0 = 2131165731;
        dimenUpMSet0 = 2131165732;
        dimenUpNSet0 = 2131165733;
        dimenUpOSet0 = 2131165734;
        dimenUpPSet0 = 2131165735;
        dimenUpQSet0 = 2131165736;
        dimenUpRSet0 = 2131165737;
        dimenUpSSet0 = 2131165738;
        dimenUpTSet0 = 2131165739;
        dimenUpUSet0 = 2131165740;
        dimenUpVSet0 = 2131165741;
        dimenUpWSet0 = 2131165742;
        dimenUpXSet0 = 2131165743;
        dimenUpYSet0 = 2131165744;
        dimenUpZSet0 = 2131165745;
        // LoSet0 fills 2131165694 to 2131165719, the span between dimenUpZ at 2131165693 and
        // dimenUpASet0; together the first four families form one unbroken run from 2131165642 to
        // 2131165745 with no value repeated.
        dimenLoASet0 = 2131165694;
        dimenLoBSet0 = 2131165695;
        dimenLoCSet0 = 2131165696;
        dimenLoDSet0 = 2131165697;
        dimenLoESet0 = 2131165698;
        dimenLoFSet0 = 2131165699;
        dimenLoGSet0 = 2131165700;
        dimenLoHSet0 = 2131165701;
        dimenLoISet0 = 2131165702;
        dimenLoJSet0 = 2131165703;
        dimenLoKSet0 = 2131165704;
        dimenLoLSet0 = 2131165705;
        dimenLoMSet0 = 2131165706;
        dimenLoNSet0 = 2131165707;
        dimenLoOSet0 = 2131165708;
        dimenLoPSet0 = 2131165709;
        dimenLoQSet0 = 2131165710;
        dimenLoRSet0 = 2131165711;
        dimenLoSSet0 = 2131165712;
        dimenLoTSet0 = 2131165713;
        dimenLoUSet0 = 2131165714;
        dimenLoVSet0 = 2131165715;
        dimenLoWSet0 = 2131165716;
        dimenLoXSet0 = 2131165717;
        dimenLoYSet0 = 2131165718;
        dimenLoZSet0 = 2131165719;
        // LoSet1 stops at the letter T, so it has 20 members ending at 2131165765, and the class
        // covers exactly 2131165642 to 2131165765, 124 values for 124 fields; any new value placed
        // inside that range would equal an existing one.
        dimenLoASet1 = 2131165746;
        dimenLoBSet1 = 2131165747;
        dimenLoCSet1 = 2131165748;
        dimenLoDSet1 = 2131165749;
        dimenLoESet1 = 2131165750;
        dimenLoFSet1 = 2131165751;
        dimenLoGSet1 = 2131165752;
        dimenLoHSet1 = 2131165753;
        dimenLoISet1 = 2131165754;
        dimenLoJSet1 = 2131165755;
        dimenLoKSet1 = 2131165756;
        dimenLoLSet1 = 2131165757;
        dimenLoMSet1 = 2131165758;
        dimenLoNSet1 = 2131165759;
        dimenLoOSet1 = 2131165760;
        dimenLoPSet1 = 2131165761;
        dimenLoQSet1 = 2131165762;
        dimenLoRSet1 = 2131165763;
        dimenLoSSet1 = 2131165764;
        dimenLoTSet1 = 2131165765;
    }
}
