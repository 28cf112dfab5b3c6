package ElteTo;

/**
 * Table of entries indexed by a type id and a type code, with a cell per java.sql.Types code for each type id.
 */
class TypeMatrix {

    // Number of columns per row; columnIndex returns values 0 to 40.
    private static int TYPE_COUNT = 41;

    private TypeEntry cells[];

    public TypeMatrix(int nTypes) {
        // nTypes 3 gives 123 cells; typeId must be below nTypes.
        cells = new TypeEntry[nTypes * TYPE_COUNT];
    }

    public TypeEntry getCell(int typeId, int typeCode) {
        return cells[typeId * TYPE_COUNT + columnIndex(typeCode)];
    }

    public void setCell(int typeId, int typeCode, TypeEntry cell) {
        cells[typeId * TYPE_COUNT + columnIndex(typeCode)] = cell;
    }

    /**
     * Codes not listed here share column 0 with code -2, so setting one
     * overwrites the other.
     */
    private int columnIndex(int typeCode) {
        switch (typeCode) {
            case -99:
                return 19;
            case -6:
                return 9;
            case -5:
                return 12;
            case -4:
                return 2;
            case -3:
                return 1;
            case -2:
                return 0;
            case 2:
                return 17;
            case 3:
                return 7;
            case 4:
                return 11;
            case 5:
                return 10;
            case 6:
                return 13;
            case 8:
                return 8;
            case 12:
                return 14;
            case 16:
                return 4;
            case 91:
                return 5;
            case 92:
                return 15;
            case 93:
                return 6;
            case 2000:
                return 16;
            case 2004:
                return 3;
            case 66647:
                return 18;
            case 1:
                return 20;
            case -1:
                return 21;
            case -7:
                return 22;
            case 7:
                return 23;
            case 2005:
                return 24;
            case -15:
                return 25;
            case -9:
                return 26;
            case -16:
                return 27;
            case 2011:
                return 28;
            case 2009:
                return 29;
            case 2013:
                return 30;
            case 2014:
                return 31;
            case 0:
                return 32;
            case 1111:
                return 33;
            case 2001:
                return 34;
            case 2002:
                return 35;
            case 2003:
                return 36;
            case 2006:
                return 37;
            case 70:
                return 38;
            case -8:
                return 39;
            case 2012:
                return 40;
        }

        return 0;
    }
}
