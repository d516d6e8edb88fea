/*
 * Holds the constants and typed attribute accessors for a native optimization model that is
 * reached through MindoptJNI. It defines flat integer codes for errors, solve status and
 * callbacks, model-building constants, a generic Result holder and enums that name attributes and
 * parameters. Each attribute enum implements Attr for one Java array type: it allocates and copies
 * arrays of that type and reads or writes a model attribute with one batched native call. Every
 * set and get follows the same path. It rejects a model whose handle is 0, turns the Indexed
 * objects into plain ints, calls the native list function with the attribute name from toString,
 * and turns any nonzero return into an MDOException.
 */
package com.alibaba.damo.mindopt;

@SuppressWarnings("unused")
public class MDO {
    // error codes
    public static final int OKAY = 0, ERROR = -1, NOMEMORY = -2, INVALID_ARGUMENT = -3, INVALID_LICENSE = -10,
            HOME_ENV_NOT_FOUND = -11, DLL_ERROR = -12, IO_ERROR = -1000, FILE_READ_ERROR = -1001,
            FILE_WRITE_ERROR = -1002, DIRECTORY_ERROR = -1003, FORMAT_ERROR = -1100, VERSION_ERROR = -1101,
            REMOTE_INVALID_TOKEN = -1200, REMOTE_CONNECTION_ERROR = -1201, MODEL_INPUT_ERROR = -2000,
            MODEL_EMPTY = -2001, MODEL_INVALID_ROW_IDX = -2002, MODEL_INVALID_COL_IDX = -2003,
            MODEL_INVALID_ROW_NAME = -2004, MODEL_INVALID_COL_NAME = -2005, MODEL_INVALID_SYM_MAT_IDX = -2006,
            MODEL_INVALID_SYM_MAT_ROW_IDX = -2007, MODEL_INVALID_SYM_MAT_COL_IDX = -2008, MODEL_INVALID_STR_ATTR = -2010,
            MODEL_INVALID_INT_ATTR = -2011, MODEL_INVALID_REAL_ATTR = -2012, MODEL_INVALID_REAL_ATTR_SYM_MAT = -2013,
            MODEL_INVALID_CHAR_ATTR = -2014, MODEL_INVALID_MAT_ATTR = -2015, MODEL_INVALID_ATTR_NAME = -2019,
            MODEL_INVALID_SOS_TYPE = -2020, MODEL_INVALID_SOS_IDX = -2021, MODEL_INVALID_INDICATOR_COL_IDX = -2022,
            MODEL_INVALID_INDICATOR_ROW_IDX = -2023, MODEL_INVALID_INT_RELAX = -2024, DATA_NOT_AVAILABLE = -2025,
            NO_SOLN = -3000, NO_RAY = -3001, NO_STATISTICS = -3002, INVALID_BASIS_STATUS = -3003, IIS_NO_SOLN = -3004,
            IIS_FEASIBLE = -3005, INVALID_SOL_IDX = -3006, PARAM_SET_ERROR = -4000, PARAM_GET_ERROR = -4001,
            CB_INVALID_WHERE = -5000, CB_INVALID_WHAT = -5001, CB_INVALID_SUBMISSION = -5002,
            ABORT_INVALID_METHOD = -9011, ABORT_SOLVER_NOT_AVAILABLE = -9012, SIMPLEX_NUMERIC = -10000,
            INTERIOR_NUMERIC = -20000, IIS_NUMERIC = -30000;
    /**
     * Repeats the flat error constants above with the same values under a nested name, so
     * MDO.NO_SOLN and MDO.Error.NO_SOLN are equal and either can be compared against a returned
     * code. Only OKAY is zero, and the attribute methods below treat any nonzero native return as
     * a failure.
     */
    public static class Error {
        public static final int
        OKAY =0,
        ERROR =-1,
        NOMEMORY =-2,
        INVALID_ARGUMENT =-3,
        INVALID_LICENSE =-10,
        HOME_ENV_NOT_FOUND =-11,
        DLL_ERROR =-12,
        IO_ERROR =-1000,
        FILE_READ_ERROR =-1001,
        FILE_WRITE_ERROR =-1002,
        DIRECTORY_ERROR =-1003,
        FORMAT_ERROR =-1100,
        VERSION_ERROR =-1101,
        REMOTE_INVALID_TOKEN =-1200,
        REMOTE_CONNECTION_ERROR =-1201,
        MODEL_INPUT_ERROR =-2000,
        MODEL_EMPTY =-2001,
        MODEL_INVALID_ROW_IDX =-2002,
        MODEL_INVALID_COL_IDX =-2003,
        MODEL_INVALID_ROW_NAME =-2004,
        MODEL_INVALID_COL_NAME =-2005,
        MODEL_INVALID_SYM_MAT_IDX =-2006,
        MODEL_INVALID_SYM_MAT_ROW_IDX =-2007,
        MODEL_INVALID_SYM_MAT_COL_IDX =-2008,
        MODEL_INVALID_STR_ATTR =-2010,
        MODEL_INVALID_INT_ATTR =-2011,
        MODEL_INVALID_REAL_ATTR =-2012,
        MODEL_INVALID_REAL_ATTR_SYM_MAT =-2013,
        MODEL_INVALID_CHAR_ATTR =-2014,
        MODEL_INVALID_MAT_ATTR =-2015,
        MODEL_INVALID_ATTR_NAME =-2019,
        MODEL_INVALID_SOS_TYPE =-2020,
        MODEL_INVALID_SOS_IDX =-2021,
        MODEL_INVALID_INDICATOR_COL_IDX =-2022,
        MODEL_INVALID_INDICATOR_ROW_IDX =-2023,
        MODEL_INVALID_INT_RELAX =-2024,
        DATA_NOT_AVAILABLE =-2025,
        NO_SOLN =-3000,
        NO_RAY =-3001,
        NO_STATISTICS =-3002,
        INVALID_BASIS_STATUS =-3003,
        IIS_NO_SOLN =-3004,
        IIS_FEASIBLE =-3005,
        INVALID_SOL_IDX =-3006,
        PARAM_SET_ERROR =-4000,
        PARAM_GET_ERROR =-4001,
        CB_INVALID_WHERE =-5000,
        CB_INVALID_WHAT =-5001,
        CB_INVALID_SUBMISSION =-5002,
        ABORT_INVALID_METHOD =-9011,
        ABORT_SOLVER_NOT_AVAILABLE =-9012,
        SIMPLEX_NUMERIC =-10000,
        INTERIOR_NUMERIC =-20000,
        IIS_NUMERIC =-30000;
    }

    // optimization status code
    public static final int UNKNOWN = 0, OPTIMAL = 1, INFEASIBLE = 2, UNBOUNDED = 3, INF_OR_UBD = 4, SUB_OPTIMAL = 5,
            ITERATION_LIMIT = 6, TIME_LIMIT = 7, NODE_LIMIT = 8, SOLUTION_LIMIT = 9, STALLING_NODE_LIMIT = 10,
            INTERRUPTED = 11;
    /**
     * Repeats the flat status constants under a nested name with identical values, so MDO.OPTIMAL
     * == MDO.Status.OPTIMAL.
     */
    public static class Status {
        public static final int
        UNKNOWN =0,
        OPTIMAL =1,
        INFEASIBLE =2,
        UNBOUNDED =3,
        INF_OR_UBD =4,
        SUB_OPTIMAL =5,
        ITERATION_LIMIT =6,
        TIME_LIMIT =7,
        NODE_LIMIT =8,
        SOLUTION_LIMIT =9,
        STALLING_NODE_LIMIT =10,
        INTERRUPTED =11;
    }

    // callback codes
    public static final int CB_MIPSTART = 3, CB_MIPSOL = 4, CB_MIPNODE = 5, CB_PRE_NUMVARS = 200,
            CB_PRE_NUMCONSTRS = 201, CB_PRE_NUMNZS = 202, CB_MIP_OBJBST = 300, CB_MIP_OBJBND = 301,
            CB_MIP_RELVAL = 302, CB_MIP_NODCNT = 306, CB_MIP_SOLCNT = 307, CB_MIP_CUTCNT = 308,
            CB_MIP_NODLFT = 309, CB_MIP_NODEID = 310, CB_MIP_DEPTH = 311, CB_MIP_PHASE = 312, CB_MIP_SOL = 316,
            CB_MIP_REL = 317;

    // other constants
    public static final int MAX_STRLEN = 512;
    public static final double UNDEFINED = -1.23457e+88;
    /**
     * This is a finite double, so Double.isInfinite returns false for it, and bounds written with
     * this constant must be compared against it by value.
     */
    public static final double INFINITY = 1e+20;
    public static final int GENCONSTR_INDICATOR = 6;
    public static final char CONTINUOUS = 'C', BINARY = 'B', INTEGER = 'I', SEMICONT = 'S', SEMIINT = 'N';
    public static final char EQUAL = '=', LESS_EQUAL = '<', GREATER_EQUAL = '>';
    public static final int MINIMIZE = 1, MAXIMIZE = -1;
    public static final int SOS_TYPE1 = 1, SOS_TYPE2 = 2;

    /**
     * Bundles a success flag, an integer code and a payload; the constructor sets all three
     * independently and nothing checks that success agrees with code.
     */
    public static class Result<T> {
        /**
         * These fields are package-private and not final, so code in the same package can change a
         * Result after it has been built.
         */
        boolean success;
        int code;
        T data;

        public Result(boolean success, int code, T data) {
            this.success = success;
            this.code = code;
            this.data = data;
        }

        public boolean isSuccessful() {
            return success;
        }

        public int getCode() {
            return code;
        }

        public T getData() {
            return data;
        }
    }

    /**
     * Anything that can stand for a model element by an integer position; the attribute set/get
     * methods call index() on each element to build the int array handed to the native layer.
     */
    interface Indexed {
        @SuppressWarnings("unused")
        int index();
    }

    /**
     * A is an array type such as double[] or String[], so generic code can allocate 1-, 2- and
     * 3-level arrays, copy slices and measure lengths without knowing the element type, and can
     * move values to and from a model.
     */
    interface Attr<A> {
        A newVec(int size);

        A[] newMat(int isize, int jsize);

        A[][] newCub(int isize, int jsize, int ksize);

        /**
         * Copies len elements from src starting at srcOfst into dst starting at dstOfst; offsets
         * past either array's end raise ArrayIndexOutOfBoundsException.
         */
        void copy(A dst, int dstOfst, A src, int srcOfst, int len);

        int length(A v);

        void set(MDOModel model, Indexed[] indices, A values) throws MDOException;

        A get(MDOModel model, Indexed[] indices) throws MDOException;
    }

    /**
     * Attributes whose values are doubles, read or written one per indexed element, or as a single
     * value when no indices are given.
     */
    public enum DoubleAttr implements Attr<double[]> {
        ObjConst, ObjCon, PrimalObjVal, ObjVal, DualObjVal, PresolverTime, SolverTime, SolutionTime, MIP_GapAbs,
        MIP_GapRel, LB, UB, Obj, LHS, RHS, QCLHS, QCRHS, PrimalSoln, X, Xn, Start, DualSoln, Activity, ReducedCost, RC,
        PsdCLHS, PsdCRHS;

        /**
         * Produces the attribute name sent to the native calls by turning underscores into
         * slashes, e.g. MIP_GapAbs becomes "MIP/GapAbs"; name() still returns the underscore form,
         * so only toString may be used as the native key.
         */
        public String toString() {
            return super.toString().replace("_", "/");
        }

        @Override
        public double[] newVec(int size) {
            return new double[size];
        }

        @Override
        public double[][] newMat(int isize, int jsize) {
            return new double[isize][jsize];
        }

        @Override
        public double[][][] newCub(int isize, int jsize, int ksize) {
            return new double[isize][jsize][ksize];
        }

        @Override
        public void copy(double[] dst, int dstOfst, double[] src, int srcOfst, int len) {
            for (int i = 0; i < len; i++)
                dst[dstOfst + i] = src[srcOfst + i];
        }

        @Override
        public int length(double[] v) {
            return v.length;
        }

        @Override
        public void set(MDOModel model, Indexed[] indices, double[] values) throws MDOException {
            // A handle of 0 means no native model exists, so the call fails here before any array
            // is built or native code runs.
            if (model.get() == 0)
                throw MDOException.MODEL_NOT_LOADED;
            // A null indices array yields an empty index list and a count of -1 below, which
            // selects the single model-wide value instead of a per-element list.
            int[] indexValues = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < indexValues.length; i++) {
                // A null entry aborts the whole call before the native write, so a bad list never
                // causes a partial update.
                if (indices[i] == null)
                    throw MDOException.INVALID_ARG;
                indexValues[i] = indices[i].index();
            }
            // The length of values is not compared with the index count here; the count passed is
            // indices.length, or -1 when indices is null.
            int res = MindoptJNI.setdblattrlist(model.get(), toString(), -1, (indices == null ? -1 : indices.length),
                    indexValues, values);
            // The raw code stays in the exception alongside the native explanation text, so
            // callers can match it against the Error constants.
            if (res != 0)
                throw new MDOException(MindoptJNI.explainerror(res), res);
        }

        @Override
        public double[] get(MDOModel model, Indexed[] indices) throws MDOException {
            if (model.get() == 0)
                throw MDOException.MODEL_NOT_LOADED;
            int[] indexValues = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < indexValues.length; i++) {
                if (indices[i] == null)
                    throw MDOException.INVALID_ARG;
                indexValues[i] = indices[i].index();
            }
            // Sized 1 for the model-wide case (indices null) or one slot per index; the native
            // call fills this array in place and it is returned as is.
            double[] attrValues = new double[indices == null ? 1 : indices.length];
            int res = MindoptJNI.getdblattrlist(model.get(), toString(), -1, (indices == null ? -1 : indices.length),
                    indexValues, attrValues);
            if (res != 0)
                throw new MDOException(MindoptJNI.explainerror(res), res);
            return attrValues;
        }
    }

    /**
     * Attributes whose values are sparse matrices, read and written in batches by flattening every
     * matrix's nonzeros into one shared index array and one shared value array.
     */
    public enum MatAttr implements Attr<MDOMatrix[]> {
        PsdX, PsdObj;

        public String toString() {
            return super.toString().replace("_", "/");
        }

        public MDOMatrix[] newVec(int size) {
            return new MDOMatrix[size];
        }

        public MDOMatrix[][] newMat(int isize, int jsize) {
            return new MDOMatrix[isize][jsize];
        }

        public MDOMatrix[][][] newCub(int isize, int jsize, int ksize) {
            return new MDOMatrix[isize][jsize][ksize];
        }

        public void copy(MDOMatrix[] dst, int dstOfst, MDOMatrix[] src, int srcOfst, int len) {
            for (int i = 0; i < len; i++)
                dst[dstOfst + i] = src[srcOfst + i];
        }

        public int length(MDOMatrix[] v) {
            return v.length;
        }

        public void set(MDOModel model, Indexed[] indices, MDOMatrix[] values) throws MDOException {
            if (model.get() == 0)
                throw MDOException.MODEL_NOT_LOADED;
            // Unlike the array-valued enums, matrix attributes have no model-wide form, so a null
            // index list is rejected outright.
            if (indices == null)
                throw MDOException.INVALID_ARG;
            int[] indexValues = new int[indices.length];
            for (int i = 0; i < indexValues.length; i++) {
                if (indices[i] == null)
                    throw MDOException.INVALID_ARG;
                indexValues[i] = indices[i].index();
            }
            // configure setmatattrlist
            int size = indices.length, nzs = 0;
            for (int i = 0; i < size; i++)
                nzs += values[i].nzs();
            // starts[i] records where matrix i's nonzeros begin in the shared buffers; for
            // example, matrices with 3 and 2 nonzeros give nzs 5 and starts {0, 3}.
            int[] rows = new int[size], cols = new int[size], starts = new int[size];
            // The buffers are wrapped as one-row 2D arrays, and that single row holds every
            // matrix's nonzeros back to back.
            int[][] idx = new int[1][nzs];
            double[][] val = new double[1][nzs];
            for (int i = 0, offset = 0; i < size; i++) {
                rows[i] = values[i].rows();
                cols[i] = values[i].cols();
                starts[i] = offset;
                // idx and val are written at the same offset, and the offset advances only after
                // both are stored, so the two stay aligned position by position.
                for (int j = 0; j < values[i].nzs(); j++) {
                    idx[0][offset] = values[i].index(j);
                    val[0][offset++] = values[i].data(j);
                }
            }
            int res = MindoptJNI.setmatattrlist(model.get(), toString(), -1, size, indexValues, rows, cols, starts, idx,
                    val);
            if (res != 0)
                throw new MDOException(MindoptJNI.explainerror(res), res);
        }

        public MDOMatrix[] get(MDOModel model, Indexed[] indices) throws MDOException {
            if (model.get() == 0)
                throw MDOException.MODEL_NOT_LOADED;
            if (indices == null)
                throw MDOException.INVALID_ARG;
            int[] indexValues = new int[indices.length];
            for (int i = 0; i < indexValues.length; i++) {
                if (indices[i] == null)
                    throw MDOException.INVALID_ARG;
                indexValues[i] = indices[i].index();
            }
            // configure getmatattrlist
            int size = indices.length;
            // rows, cols and starts come back filled one entry per requested matrix, while idx[0]
            // and val[0] are left null for the native side to supply.
            int[] rows = new int[size], cols = new int[size], starts = new int[size];
            int[][] idx = new int[1][];
            // Together with idx, this one-slot holder lets the native call hand back arrays whose
            // total length is unknown beforehand.
            double[][] val = new double[1][];
            int res = MindoptJNI.getmatattrlist(model.get(), toString(), -1, size, indexValues, rows, cols, starts,
                    idx, val);
            // The error check comes before idx[0] and val[0] are read, so the unpacking below only
            // runs on arrays from a successful call.
            if (res != 0)
                throw new MDOException(MindoptJNI.explainerror(res), res);
            // With an empty index list the loop never runs and an empty array is returned.
            MDOMatrix[] values = new MDOMatrix[size];
            for (int i = 0; i < size; i++) {
                // the last matrix ends at the total number of returned nonzeros
                int start = starts[i],
                        end = (i == size - 1) ? (idx[0] == null ? 0 : idx[0].length) : starts[i + 1];
                // Every matrix gets the same shared idx[0] and val[0] arrays plus its own start
                // and count; with starts {0, 3} and 5 nonzeros in total, matrix 0 takes 3 entries
                // from offset 0 and matrix 1 takes 2 from offset 3.
                values[i] = new MDOMatrix(rows[i], cols[i], end - start, start, idx[0], val[0]);
            }
            return values;
        }
    }

    /**
     * Attributes with one char per element, such as variable types, using the same
     * null-means-model-wide convention as DoubleAttr.
     */
    public enum CharAttr implements Attr<char[]> {
        VType;

        public String toString() {
            return super.toString().replace("_", "/");
        }

        public char[] newVec(int size) {
            return new char[size];
        }

        public char[][] newMat(int isize, int jsize) {
            return new char[isize][jsize];
        }

        public char[][][] newCub(int isize, int jsize, int ksize) {
            return new char[isize][jsize][ksize];
        }

        public void copy(char[] dst, int dstOfst, char[] src, int srcOfst, int len) {
            for (int i = 0; i < len; i++)
                dst[dstOfst + i] = src[srcOfst + i];
        }

        public int length(char[] v) {
            return v.length;
        }

        public void set(MDOModel model, Indexed[] indices, char[] values) throws MDOException {
            if (model.get() == 0)
                throw MDOException.MODEL_NOT_LOADED;
            int[] indexValues = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < indexValues.length; i++) {
                if (indices[i] == null)
                    throw MDOException.INVALID_ARG;
                indexValues[i] = indices[i].index();
            }
            int res = MindoptJNI.setcharattrlist(model.get(), toString(), -1, (indices == null ? -1 : indices.length),
                    indexValues, values);
            if (res != 0)
                throw new MDOException(MindoptJNI.explainerror(res), res);
        }

        public char[] get(MDOModel model, Indexed[] indices) throws MDOException {
            if (model.get() == 0)
                throw MDOException.MODEL_NOT_LOADED;
            int[] indexValues = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < indexValues.length; i++) {
                if (indices[i] == null)
                    throw MDOException.INVALID_ARG;
                indexValues[i] = indices[i].index();
            }
            // Sized 1 when indices is null, otherwise one char per index, and filled in place by
            // the native call.
            char[] attrValues = new char[indices == null ? 1 : indices.length];
            int res = MindoptJNI.getcharattrlist(model.get(), toString(), -1, (indices == null ? -1 : indices.length),
                    indexValues, attrValues);
            if (res != 0)
                throw new MDOException(MindoptJNI.explainerror(res), res);
            return attrValues;
        }
    }

    /**
     * Integer-valued attributes, covering both per-element values and model-wide values such as
     * counts and status; with null indices, get returns a one-element array.
     */
    public enum IntAttr implements Attr<int[]> {
        MinSense, ModelSense, HasSolution, HasPrimalRay, HasDualRay, NumVars, NumConss, NumConstrs, NumQConstrs,
        NumSOS, NumGenConstrs, NumEnts, NumNZs, SPX_NumIters, IPM_NumIters, IsInteger, IISVar, IISConstr, IISCol, IISRow,
        ColBasis, RowBasis, GenConstrType, Status, Dim, NumPsdVars, NumPsdConstrs, SolCount;

        public String toString() {
            return super.toString().replace("_", "/");
        }

        public int[] newVec(int size) {
            return new int[size];
        }

        public int[][] newMat(int isize, int jsize) {
            return new int[isize][jsize];
        }

        public int[][][] newCub(int isize, int jsize, int ksize) {
            return new int[isize][jsize][ksize];
        }

        public void copy(int[] dst, int dstOfst, int[] src, int srcOfst, int len) {
            for (int i = 0; i < len; i++)
                dst[dstOfst + i] = src[srcOfst + i];
        }

        public int length(int[] v) {
            return v.length;
        }

        public void set(MDOModel model, Indexed[] indices, int[] values) throws MDOException {
            if (model.get() == 0)
                throw MDOException.MODEL_NOT_LOADED;
            int[] indexValues = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < indexValues.length; i++) {
                if (indices[i] == null)
                    throw MDOException.INVALID_ARG;
                indexValues[i] = indices[i].index();
            }
            int res = MindoptJNI.setintattrlist(model.get(), toString(), -1, (indices == null ? -1 : indices.length),
                    indexValues, values);
            if (res != 0)
                throw new MDOException(MindoptJNI.explainerror(res), res);
        }

        public int[] get(MDOModel model, Indexed[] indices) throws MDOException {
            if (model.get() == 0)
                throw MDOException.MODEL_NOT_LOADED;
            int[] indexValues = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < indexValues.length; i++) {
                if (indices[i] == null)
                    throw MDOException.INVALID_ARG;
                indexValues[i] = indices[i].index();
            }
            // For a model-wide attribute such as Status, the single result is element 0 of this
            // array.
            int[] attrValues = new int[indices == null ? 1 : indices.length];
            int res = MindoptJNI.getintattrlist(model.get(), toString(), -1, (indices == null ? -1 : indices.length),
                    indexValues, attrValues);
            if (res != 0)
                throw new MDOException(MindoptJNI.explainerror(res), res);
            return attrValues;
        }
    }

    /**
     * Name attributes for the model and its elements; with null indices they read or write the
     * single model-wide name.
     */
    public enum StringAttr implements Attr<String[]> {
        ProbName, ModelName, RowName, ConstrName, QCName, ColName, VarName, PsdVarName, PsdCName, GenConstrName;

        @Override
        public String toString() {
            return super.toString().replace("_", "/");
        }

        @Override
        public String[] newVec(int size) {
            return new String[size];
        }

        @Override
        public String[][] newMat(int isize, int jsize) {
            return new String[isize][jsize];
        }

        @Override
        public String[][][] newCub(int isize, int jsize, int ksize) {
            return new String[isize][jsize][ksize];
        }

        @Override
        public void copy(String[] dst, int dstOfst, String[] src, int srcOfst, int len) {
            for (int i = 0; i < len; i++)
                dst[dstOfst + i] = src[srcOfst + i];
        }

        @Override
        public int length(String[] v) {
            return v.length;
        }

        @SuppressWarnings("unused")
        @Override
        public void set(MDOModel model, Indexed[] indices, String[] values) throws MDOException {
            if (model.get() == 0)
                throw MDOException.MODEL_NOT_LOADED;
            int[] indexValues = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < indexValues.length; i++) {
                if (indices[i] == null)
                    throw MDOException.INVALID_ARG;
                indexValues[i] = indices[i].index();
            }
            int res = MindoptJNI.setstrattrlist(model.get(), toString(), -1, (indices == null ? -1 : indices.length),
                    indexValues, values);
            if (res != 0)
                throw new MDOException(MindoptJNI.explainerror(res), res);
        }

        @SuppressWarnings("unused")
        @Override
        public String[] get(MDOModel model, Indexed[] indices) throws MDOException {
            if (model.get() == 0)
                throw MDOException.MODEL_NOT_LOADED;
            int[] indexValues = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < indexValues.length; i++) {
                if (indices[i] == null)
                    throw MDOException.INVALID_ARG;
                indexValues[i] = indices[i].index();
            }
            // The slots start as null references and the native call fills them in place.
            String[] attrValues = new String[indices == null ? 1 : indices.length];
            int res = MindoptJNI.getstrattrlist(model.get(), toString(), -1, (indices == null ? -1 : indices.length),
                    indexValues, attrValues);
            if (res != 0)
                throw new MDOException(MindoptJNI.explainerror(res), res);
            return attrValues;
        }
    }

    /**
     * Integer parameter names; toString gives the native parameter key, e.g. SPX_MaxIterations
     * becomes "SPX/MaxIterations", while name() keeps the underscore.
     */
    public enum IntParam {
        Method, PostScaling, Presolve, Dualization, OutputFlag, LogToConsole, NumThreads, EnableNetworkFlow,
        EnableStochasticLP, NumericFocus, SPX_ColumnGeneration, SPX_CrashStart, SPX_MaxIterations, SPX_PrimalPricing,
        SPX_DualPricing, IPM_MaxIterations, IPM_NumericFocus, MIP_LevelCuts, MIP_LevelHeurs, MIP_LevelProbing,
        MIP_LevelStrong, MIP_LevelSubmip, MIP_MaxNodes, MIP_RootParallelism, MIP_AutoConfiguration, MIP_MaxSols,
        MIP_AllowDualPresolve, MIP_EnableLazyConstr, MIP_DetectDisconnectedComponents, MIP_SolutionPoolSize,
        MIP_MaxStallingNodes, MIP_SolutionNumber, SolutionTarget;

        @Override
        public String toString() {
            return super.toString().replace("_", "/");
        }
    }

    /**
     * Double parameter names; toString applies the same underscore-to-slash mapping, e.g.
     * MIP_GapRel becomes "MIP/GapRel".
     */
    public enum DoubleParam {
        MaxTime, PresolveTolerance, SPX_PrimalTolerance, SPX_DualTolerance, IPM_PrimalTolerance, IPM_DualTolerance,
        IPM_GapTolerance, MIP_IntegerTolerance, MIP_ObjectiveTolerance, MIP_GapAbs, MIP_GapRel,
        MIP_LinearizationBigM, MIP_Cutoff;

        @Override
        public String toString() {
            return super.toString().replace("_", "/");
        }
    }

    /**
     * String parameter names; LogFile has no underscore, so toString leaves it unchanged.
     */
    public enum StringParam {
        LogFile;

        @Override
        public String toString() {
            return super.toString().replace("_", "/");
        }
    }

}
