/*
 * Groups 128 int identifiers into five named families, each a blank public static final field that
 * the static block assigns once when the class is first initialized. Since the values come from
 * the block rather than the declarations, they are not compile-time constants: callers read them
 * at run time and cannot use them as switch case labels. Two families climb one per letter without
 * a break; the other three have gaps described below.
 */
package app.resources;

public final class StringIds {
    /**
     * Each declaration line is one family of blank finals; LoSet1 ends at the letter X, giving 24
     * members, while the other four have one per letter A to Z, and every field must be assigned
     * exactly once below.
     */
    public static final int stringUpA, stringUpB, stringUpC, stringUpD, stringUpE, stringUpF, stringUpG, stringUpH, stringUpI, stringUpJ, stringUpK, stringUpL, stringUpM, stringUpN, stringUpO, stringUpP, stringUpQ, stringUpR, stringUpS, stringUpT, stringUpU, stringUpV, stringUpW, stringUpX, stringUpY, stringUpZ;
    public static final int stringUpASet0, stringUpBSet0, stringUpCSet0, stringUpDSet0, stringUpESet0, stringUpFSet0, stringUpGSet0, stringUpHSet0, stringUpISet0, stringUpJSet0, stringUpKSet0, stringUpLSet0, stringUpMSet0, stringUpNSet0, stringUpOSet0, stringUpPSet0, stringUpQSet0, stringUpRSet0, stringUpSSet0, stringUpTSet0, stringUpUSet0, stringUpVSet0, stringUpWSet0, stringUpXSet0, stringUpYSet0, stringUpZSet0;
    public static final int stringLoA, stringLoB, stringLoC, stringLoD, stringLoE, stringLoF, stringLoG, stringLoH, stringLoI, stringLoJ, stringLoK, stringLoL, stringLoM, stringLoN, stringLoO, stringLoP, stringLoQ, stringLoR, stringLoS, stringLoT, stringLoU, stringLoV, stringLoW, stringLoX, stringLoY, stringLoZ;
    public static final int stringLoASet0, stringLoBSet0, stringLoCSet0, stringLoDSet0, stringLoESet0, stringLoFSet0, stringLoGSet0, stringLoHSet0, stringLoISet0, stringLoJSet0, stringLoKSet0, stringLoLSet0, stringLoMSet0, stringLoNSet0, stringLoOSet0, stringLoPSet0, stringLoQSet0, stringLoRSet0, stringLoSSet0, stringLoTSet0, stringLoUSet0, stringLoVSet0, stringLoWSet0, stringLoXSet0, stringLoYSet0, stringLoZSet0;
    public static final int stringLoASet1, stringLoBSet1, stringLoCSet1, stringLoDSet1, stringLoESet1, stringLoFSet1, stringLoGSet1, stringLoHSet1, stringLoISet1, stringLoJSet1, stringLoKSet1, stringLoLSet1, stringLoMSet1, stringLoNSet1, stringLoOSet1, stringLoPSet1, stringLoQSet1, stringLoRSet1, stringLoSSet1, stringLoTSet1, stringLoUSet1, stringLoVSet1, stringLoWSet1, stringLoXSet1;

    static {
        // The Up family is consecutive from 2131624574 to 2131624599, so stringUpA plus a letter's
        // zero-based position gives that letter's value; for example stringUpC is 2131624574 plus
        // 2.
        stringUpA = 2131624574;
        stringUpB = 2131624575;
        stringUpC = 2131624576;
        stringUpD = 2131624577;
        stringUpE = 2131624578;
        stringUpF = 2131624579;
        stringUpG = 2131624580;
        stringUpH = 2131624581;
        stringUpI = 2131624582;
        stringUpJ = 2131624583;
        stringUpK = 2131624584;
        stringUpL = 2131624585;
        stringUpM = 2131624586;
        stringUpN = 2131624587;
        stringUpO = 2131624588;
        stringUpP = 2131624589;
        stringUpQ = 2131624590;
        stringUpR = 2131624591;
        stringUpS = 2131624592;
        stringUpT = 2131624593;
        stringUpU = 2131624594;
        stringUpV = 2131624595;
        stringUpW = 2131624596;
        stringUpX = 2131624597;
        stringUpY = 2131624598;
        stringUpZ = 2131624599;
        // The Lo family is consecutive only from E to Z, 2131624552 to 2131624573, ending one
        // below stringUpA; stringLoA, stringLoB, stringLoC and stringLoD are scattered at
        // 2131623983, 2131623990, 2131624225 and 2131624538, so no offset from stringLoA reaches
        // the later letters.
        stringLoA = 2131623983;
        stringLoB = 2131623990;
        stringLoC = 2131624225;
        stringLoD = 2131624538;
        stringLoE = 2131624552;
        stringLoF = 2131624553;
        stringLoG = 2131624554;
        stringLoH = 2131624555;
        stringLoI = 2131624556;
        stringLoJ = 2131624557;
        stringLoK = 2131624558;
        stringLoL = 2131624559;
        stringLoM = 2131624560;
        stringLoN = 2131624561;
        stringLoO = 2131624562;
        stringLoP = 2131624563;
        stringLoQ = 2131624564;
        stringLoR = 2131624565;
        stringLoS = 2131624566;
        stringLoT = 2131624567;
        stringLoU = 2131624568;
        stringLoV = 2131624569;
        stringLoW = 2131624570;
        stringLoX = 2131624571;
        stringLoY = 2131624572;
        stringLoZ = 2131624573;
        // UpSet0 starts at 2131624626, one past stringLoZSet0, but it is not one unbroken run; the
        // step between N and O breaks it.
        stringUpASet0 = 2131624626;
        stringUpBSet0 = 2131624627;
        stringUpCSet0 = 2131624628;
        stringUpDSet0 = 2131624629;
        stringUpESet0 = 2131624630;
        stringUpFSet0 = 2131624631;
        stringUpGSet0 = 2131624632;
        stringUpHSet0 = 2131624633;
        stringUpISet0 = 2131624634;
        stringUpJSet0 = 2131624635;
        stringUpKSet0 = 2131624636;
        stringUpLSet0 = 2131624637;
        stringUpMSet0 = 2131624638;
        stringUpNSet0 = 2131624639;
        // The sequence skips three values here: stringUpNSet0 is 2131624639 and stringUpOSet0 is
        // 2131624643, so 2131624640 to 2131624642 belong to no field in this class, and offsets
        // from stringUpASet0 give the right value only for A to N.
        stringUpOSet0 = 2131624643;
        stringUpPSet0 = 2131624644;
        stringUpQSet0 = 2131624645;
        stringUpRSet0 = 2131624646;
        stringUpSSet0 = 2131624647;
        stringUpTSet0 = 2131624648;
        stringUpUSet0 = 2131624649;
        stringUpVSet0 = 2131624650;
        stringUpWSet0 = 2131624651;
        stringUpXSet0 = 2131624652;
        stringUpYSet0 = 2131624653;
        stringUpZSet0 = 2131624654;
        // LoSet0 fills 2131624600 to 2131624625, the span between stringUpZ and stringUpASet0,
        // even though it is assigned after UpSet0; line order in the block does not follow numeric
        // order.
        stringLoASet0 = 2131624600;
        stringLoBSet0 = 2131624601;
        stringLoCSet0 = 2131624602;
        stringLoDSet0 = 2131624603;
        stringLoESet0 = 2131624604;
        stringLoFSet0 = 2131624605;
        stringLoGSet0 = 2131624606;
        stringLoHSet0 = 2131624607;
        stringLoISet0 = 2131624608;
        stringLoJSet0 = 2131624609;
        stringLoKSet0 = 2131624610;
        stringLoLSet0 = 2131624611;
        stringLoMSet0 = 2131624612;
        stringLoNSet0 = 2131624613;
        stringLoOSet0 = 2131624614;
        stringLoPSet0 = 2131624615;
        stringLoQSet0 = 2131624616;
        stringLoRSet0 = 2131624617;
        stringLoSSet0 = 2131624618;
        stringLoTSet0 = 2131624619;
        stringLoUSet0 = 2131624620;
        stringLoVSet0 = 2131624621;
        stringLoWSet0 = 2131624622;
        stringLoXSet0 = 2131624623;
        stringLoYSet0 = 2131624624;
        stringLoZSet0 = 2131624625;
        // LoSet1 starts at 2131624655, one past stringUpZSet0, and climbs by one per letter
        // through W at 2131624677.
        stringLoASet1 = 2131624655;
        stringLoBSet1 = 2131624656;
        stringLoCSet1 = 2131624657;
        stringLoDSet1 = 2131624658;
        stringLoESet1 = 2131624659;
        stringLoFSet1 = 2131624660;
        stringLoGSet1 = 2131624661;
        stringLoHSet1 = 2131624662;
        stringLoISet1 = 2131624663;
        stringLoJSet1 = 2131624664;
        stringLoKSet1 = 2131624665;
        stringLoLSet1 = 2131624666;
        stringLoMSet1 = 2131624667;
        stringLoNSet1 = 2131624668;
        stringLoOSet1 = 2131624669;
        stringLoPSet1 = 2131624670;
        stringLoQSet1 = 2131624671;
        stringLoRSet1 = 2131624672;
        stringLoSSet1 = 2131624673;
        stringLoTSet1 = 2131624674;
        stringLoUSet1 = 2131624675;
        stringLoVSet1 = 2131624676;
        stringLoWSet1 = 2131624677;
        // stringLoXSet1 breaks that run: it is 2131624697, not 2131624678, so no field in this
        // class holds 2131624678 to 2131624696, and this is the highest value here.
        stringLoXSet1 = 2131624697;
    }
}
