/*
 * Gathers the Java side of the solver binding: integer error and status codes, enums whose
 * constant names become native parameter and attribute names, and typed attribute accessors that
 * call MindoptJNI. Every parameter and attribute enum turns underscores in its name into slashes,
 * so SPX_MaxIterations is sent as "SPX/MaxIterations". Each attribute enum implements Attr for one
 * array type. Its get and set first require a nonzero handle from model.get(), then turn Indexed
 * objects into int positions and call the matching native list function. A nonzero return code
 * becomes an MDOException carrying explainerror's message. MatAttr also packs several sparse
 * matrices into flat arrays with per-matrix start offsets on write, and splits them again on read.
 */
package com.alibaba.damo.mindopt;

/**
 * Every member is static or a nested type, so nothing here keeps per-object state; callers reach
 * codes and enums through the class name, as in MDO.OPTIMAL or MDO.IntAttr.NumVars.
 */
public class MDO {
    /**
     * The attribute get and set methods below test native return codes only against 0, so OKAY is
     * the one value that passes and every other code, named here or not, is thrown as an
     * MDOException.
     */
    public static final int OKAY = 0;              // Normal return

    /**
     * All error codes are zero or negative, which keeps them apart from the status codes further
     * down, which run from 0 to 11.
     */
    public static final int ERROR = -1;

    /**
     * The small codes from -1 to -12 sit ahead of the grouped ranges; -4 to -9 have no constant in
     * this class.
     */
    public static final int NOMEMORY = -2;              // No memory
    public static final int INVALID_ARGUMENT = -3;              // Invalid argument
    public static final int INVALID_LICENSE = -10;              // Invalid license
    /**
     * Like -10 and -12, this code has no inline note; only the name and the value are defined
     * here.
     */
    public static final int HOME_ENV_NOT_FOUND = -11;
    public static final int DLL_ERROR = -12;

    /**
     * From here on, codes come in blocks by thousands: -1000s, -1100s and -1200s, then -2000s for
     * model input, -3000s for results, -4000s for parameters, -5000s for callbacks and -9000s for
     * aborts, with multiples of ten thousand for per-method numeric failures.
     */
    public static final int IO_ERROR = -1000;             // Generic I/O error
    public static final int FILE_READ_ERROR = -1001;             // Error from file read operation, maybe file not exists
    public static final int FILE_WRITE_ERROR = -1002;             // Error from file write operation, maybe path not exists
    public static final int DIRECTORY_ERROR = -1003;             // Invalid path

    public static final int FORMAT_ERROR = -1100;             // Invalid format
    public static final int VERSION_ERROR = -1101;             // Invalid version

    /**
     * The -1200 block holds just two codes, and nothing in this class decides when either one is
     * produced.
     */
    public static final int REMOTE_INVALID_TOKEN = -1200;               // Invalid token in remote connection
    public static final int REMOTE_CONNECTION_ERROR = -1201;               // Remote connection error

    /**
     * The model-input block spans -2000 to -2028 and is the largest group; several of its values
     * are specific to one kind of attribute or one index space.
     */
    public static final int MODEL_INPUT_ERROR = -2000;             // Invalid input when building a model
    public static final int MODEL_EMPTY = -2001;             // Empty input to build a model
    public static final int MODEL_INVALID_ROW_IDX = -2002;             // Error from invalid index input
    /**
     * Pairs with MODEL_INVALID_ROW_IDX one value above it, and the name codes -2004 and -2005
     * follow the same row-then-column order.
     */
    public static final int MODEL_INVALID_COL_IDX = -2003;
    public static final int MODEL_INVALID_ROW_NAME = -2004;             // Error from invalid name input
    public static final int MODEL_INVALID_COL_NAME = -2005;
    public static final int MODEL_INVALID_SYM_MAT_IDX = -2006;             // Error from invalid PSD variable/constraint index
    public static final int MODEL_INVALID_SYM_MAT_ROW_IDX = -2007;             // Error from invalid PSD variable/constraint row index
    public static final int MODEL_INVALID_SYM_MAT_COL_IDX = -2008;             // Error from invalid PSD variable/constraint col index
    /**
     * Codes -2010 through -2015 are numbered in the same order as the string, int, real,
     * real-matrix, char and matrix attribute kinds.
     */
    public static final int MODEL_INVALID_STR_ATTR = -2010;             // Invalid string attribute
    public static final int MODEL_INVALID_INT_ATTR = -2011;
    public static final int MODEL_INVALID_REAL_ATTR = -2012;             // Invalid real attribute
    public static final int MODEL_INVALID_REAL_ATTR_SYM_MAT = -2013;
    public static final int MODEL_INVALID_CHAR_ATTR = -2014;
    public static final int MODEL_INVALID_MAT_ATTR = -2015;             // Invalid matrix attribute
    /**
     * The numbering jumps from -2015 to -2019, so -2016 to -2018 have no constant; a native code
     * in that gap would still reach the caller as an MDOException with explainerror's text.
     */
    public static final int MODEL_INVALID_ATTR_NAME = -2019;             // Invalid attribute name
    public static final int MODEL_INVALID_SOS_TYPE = -2020;             // Invalid sos type when set a sos constraint
    public static final int MODEL_INVALID_SOS_IDX = -2021;             // Invalid sos index
    public static final int MODEL_GENCONSTR_RES_VAR = -2022;
    public static final int MODEL_INVALID_GENCONSTR_IDX = -2023;
    public static final int MODEL_INVALID_INT_RELAX = -2024;             // Continuous relaxation is not valid
    public static final int DATA_NOT_AVAILABLE = -2025;
    public static final int MODEL_SINGLE_OBJ_MODEL = -2026;             // Model has a single objective
    public static final int MODEL_INVALID_OBJN_IDX = -2027;
    public static final int MODEL_INVALID_NL_EXP = -2028;             // Invalid nonlinear expression

    /**
     * The -3000 block, from -3000 to -3006, covers results asked for before they exist or outside
     * their range.
     */
    public static final int NO_SOLN = -3000;             // The solution is not available
    public static final int NO_RAY = -3001;             // The ray is not available
    public static final int NO_STATISTICS = -3002;             // The statistics is not available
    public static final int INVALID_BASIS_STATUS = -3003;
    public static final int IIS_NO_SOLN = -3004;             // Infeasible subsystem is not available
    public static final int IIS_FEASIBLE = -3005;
    public static final int INVALID_SOL_IDX = -3006;

    /**
     * Only two parameter codes are defined: one for setting and one for getting.
     */
    public static final int PARAM_SET_ERROR = -4000;             // Error from setting parameters
    public static final int PARAM_GET_ERROR = -4001;

    /**
     * The three callback codes run -5000, -5001, -5002 and are separate from the CB_ selector
     * constants near the end of the class, which are positive.
     */
    public static final int CB_INVALID_WHERE = -5000;             // Error from invoking Callback()
    public static final int CB_INVALID_WHAT = -5001;
    public static final int CB_INVALID_SUBMISSION = -5002;             // Invalid solution submission inside callback. Solution submission is not valid.

    /**
     * The abort codes start at -9011 rather than -9000; lower values in that block have no
     * constant.
     */
    public static final int ABORT_INVALID_METHOD = -9011;             // Invalid solver method when solving model
    public static final int ABORT_SOLVER_NOT_AVAILABLE = -9012;

    /**
     * The numeric-failure codes use round multiples of ten thousand per method, except PDHG, which
     * uses -48000.
     */
    public static final int SIMPLEX_NUMERIC = -10000;            // Failed to solve the model since of some numeric issues in simplex method
    public static final int INTERIOR_NUMERIC = -20000;            // Failed to solve the model since of some numeric issues in interior method
    public static final int IIS_NUMERIC = -30000;            // Failed to find a irreducible infeasible subsystem
    public static final int PDHG_NUMERIC = -48000;            // Failed to solve the model since of some numeric issues in PDHG method

    /**
     * The PDHG backend codes -45000, -46000 and -47000 are listed after -48000, so the declaration
     * order is not numeric order.
     */
    public static final int PDHG_CUDA_ERROR = -45000;            // Error from cuda backend in PDHG method
    public static final int PDHG_CUBLAS_ERROR = -46000;            // Error from cublas backend in PDHG method
    public static final int PDHG_CUSPARSE_ERROR = -47000;            // Error from cusparse backend in PDHG method

    /**
     * UNKNOWN has the same value, 0, as OKAY; a bare 0 cannot show which table it came from, so
     * the caller must know whether a value is a return code or a solve status.
     */
    public static final int UNKNOWN = 0;
    /**
     * The result statuses run without gaps from 1 to 5.
     */
    public static final int OPTIMAL = 1;
    public static final int INFEASIBLE = 2;
    public static final int UNBOUNDED = 3;
    public static final int INF_OR_UBD = 4;
    public static final int SUB_OPTIMAL = 5;

    /**
     * The statuses continue from 6 to 11 with no gaps, so any status from 0 to 11 has a name in
     * this class.
     */
    public static final int ITERATION_LIMIT = 6;
    public static final int TIME_LIMIT = 7;
    public static final int NODE_LIMIT = 8;
    public static final int SOLUTION_LIMIT = 9;
    public static final int STALLING_NODE_LIMIT = 10;
    public static final int INTERRUPTED = 11;


    /**
     * Holds one string-valued option; LogFile has no underscore, so toString returns it unchanged.
     */
    public enum StringParam {
        LogFile;

        @Override
        public String toString() {
            // Enum's own toString returns the constant's name, and replace changes every
            // underscore, not just the first; the mapping is fixed by spelling, so renaming a
            // constant changes the key that callers receive.
            return super.toString().replace("_", "/");
        }
    }

    /**
     * Integer-valued options; the constant names are used as keys, so each spelling, including
     * casing and unusual words, must stay exactly as it is for the mapped name to stay the same.
     */
    public enum IntParam {
        Method,
        PostScaling,
        Presolve,
        Dualization,
        OutputFlag,
        LogToConsole,
        NumThreads,
        EnableNetworkFlow,
        EnableStochasticLP,
        NumericFocus,
        /**
         * With the toString below, SPX_ColumnGeneration becomes "SPX/ColumnGeneration", while
         * names with no underscore, such as Method or NumThreads above, come out unchanged.
         */
        SPX_ColumnGeneration,
        SPX_CrashStart,
        SPX_MaxIterations,
        SPX_PrimalPricing,
        SPX_DualPricing,
        IPM_MaxIterations,
        IPM_NumericFocus,
        MIP_LevelCuts,
        MIP_LevelHeurs,
        MIP_LevelProbing,
        MIP_LevelStrong,
        MIP_LevelSubmip,
        /**
         * MIP_MaxNodes maps to "MIP/MaxNodes", which differs from the "MILP/MaxNodes" produced by
         * MILP_MaxNodes further down; the two prefixes yield two separate keys.
         */
        MIP_MaxNodes,
        MIP_RootParallelism,
        MIP_AutoConfiguration,
        MIP_MaxSols,
        MIP_AllowDualPresolve,
        MIP_EnableLazyConstr,
        MIP_Disconnected,
        MIP_DetectDisconnectedComponents,
        MIP_SolutionPoolSize,
        MIP_MaxStallingNodes,
        MIP_SolutionNumber,
        MIP_Static,
        PDHG_ComputePreference,
        PDHG_Device,
        PDHG_MaxIterations,
        SolutionTarget,
        ObjNumber,

        /**
         * This group has no prefix, so each name maps to itself, for example "PreScaling".
         */
        PreScaling,
        EnableDenseLU,
        EnableTensorFlow,
        EnableGeneralBenders,
        EnableGubPresolve,
        EnableL1Presolve,
        EnableRowObjPresolve,
        EnableInequalityAggregation,
        EnableFolding,
        PostsolveCleanUp,

        SPX_Benchmark,
        InNetworkSimplex,
        AdversarialLP,
        LogUponExit,
        PushAllSuperbasic,
        FactorizationSafeThreshold,
        FactorizationFreshThreshold,
        FactorizationSpeedupThreshold,
        FactorizationGoSparse,
        MaximumFactorizationUpdates,
        MaxDegenIterations,
        MaximumSimplexSnapshots,
        MaximumRestartCount,
        ComputeExtremeRay,
        ColumnGenerationLag,
        RowGeneration,
        PullFreeInDualSimplex,
        CleanPrimalVar,
        CleanDualVar,
        SPX_AutoParameter,
        SPX_AutoClassification,
        DegenBreaker,
        SPX_CrashStartDual,
        EnablePartialMatrix,
        EnableDFSR,
        EnableDualSwtich,

        AdvancedBasis,
        InExhaustiveSearch,
        /**
         * Names starting in lower case, such as advBasisDenseLength, keep their case, because
         * toString only rewrites underscores.
         */
        advBasisDenseLength,
        advBasisDFSLength,
        advBasisTotalDFSLength,
        advBasisAgressive,

        DualPricingBias,
        InFastResolving,
        PrimalPricingInternal,
        ReducedcostComputeTime,
        ScanLowBound,
        ScanUpBound,
        IsUpdateAllRow,
        DualPricingInternal,
        EnableOnlineLearning,
        UseBasisPreferenceInEntering,
        CrossoverOrder,
        RelaxInfeasibilityDetection,
        MaxBiasedIterations,
        SPX_IcsMaxInnerIter,
        SPX_IcsMaxInnerIter1,
        SPX_IcsMaxIter,
        SPX_IcsPerturb,
        SPX_IcsType,
        SPX_IcsMuType,
        SPX_IcsProjection,
        SPX_IcsMethod,
        SPX_MaxSubstitutionLevel,
        EnableBlockAggregation,
        SPX_dualPricingScan,
        SPX_PerturbationType,
        CrossoverPreferZeroRatio,
        RelaxToleranceOnFailure,
        CheckFeasibilityBeforePivot,
        EnableDualPhaseOne,
        RemoveExtremeValue,
        BendersMaxNumGroups,
        SPX_EnableRiskyLinf,
        SPX_UnfoldingBasis,
        DelayDualPerturbation,
        SPX_UseOldPresolve,
        CheckHeuristicTermination,
        IPM_Method,
        IPM_Emphasis,
        IPM_QpReformulation,
        ICS_Termination,
        ICS_Scaling,
        IPM_IcsMaxInnerIter,
        IPM_IcsMaxInnerIter1,
        IPM_IcsMaxIter,

        /**
         * The MILP_ prefix maps to "MILP/...", for example MILP_Presolve to "MILP/Presolve", which
         * is a different key from any "MIP/..." name.
         */
        MILP_Presolve,
        MILP_Cuts,
        MILP_Conflicts,
        EnableFeasibilityPump,
        EnableFeasibilityJump,
        EnableRINS,
        EnableRENS,
        EnableNeighborhoodDive,
        MILP_EnableSpxApxEstm,
        MaxRootSeparationPass,
        MaxRootSeparationPassSubmip,
        EnableNodeGlobalCuts,
        EnableAnalyticCenter,
        EnableRootReducedCost,
        MILP_EnableSymmetry,
        MILP_EnableContinuousOrbits,
        MILP_EnableFoldingInSymmetry,
        MILP_NumMaxSymmetries,
        MILP_NumMaxSymmetryEntries,
        EnableRestartRoot,
        EnableRestartSearch,
        ChildSelection,
        EnableRandomizedRounding,
        EnableBnbPerturb,
        EnableBnbRankingScore,
        EnableConflictAnalysis,
        ConflictScoreEffectiveLength,
        EnableDualProof,
        EnableDualInfProof,
        HeuristicMaxConflictAnalysis,
        EnablePowerBlock,
        MaxNumberSolutions,
        ResolveMethod,
        MILP_EnableSymFirstPathFailures,
        MILP_SymmetryFixing,
        MILP_EnableWeakOrbitFixing,
        MILP_EnableOrbitope,
        MILP_EnableOrbitopeBudgeting,
        MILP_MinOrbitopeCols,
        MILP_MinOrbitopeRows,
        MILP_EnablePathAggregation,
        MILP_EnableTableauAggregation,
        MILP_EnableModKAggregation,
        MILP_EnableBQPCuts,
        MILP_EnableBQPCutsSubmip,
        MILP_MinBQPSize,
        MILP_EnableRLTCuts,
        MILP_EnableRLTCutsSubmip,
        MILP_EnableRLTLinearization,
        MILP_EnableBilinearFixing,
        MILP_BilinearFixingLockLimit,
        MILP_EnableInterCuts,
        MILP_EnableLiftProj,
        LAPStrengthening,
        LAPGeneralization,
        LAPWarmStart,
        MILP_EnableColorAggregation,
        MILP_RecomputeColorAggregation,
        MILP_EnableGlobalImplicationsCut,
        MILP_ClearRedundantImpliedCuts,
        MILP_ClearRedundantImpliedThreshold,
        MILP_MaxImplBin,
        MILP_MaxImplNonBin,
        EnableRootRollBack,
        MaxRollBackPoolSize,
        EnableSlidingWindowScoreLag,
        DeselectOldCuts,
        CutScoreLag,
        EnableNodeRollBack,
        EnableSymmetricCutStall,
        /**
         * This constant shares its suffix with MIP_MaxNodes but yields a different string, so the
         * two are not aliases on the Java side.
         */
        MILP_MaxNodes,
        MaxStallNodes,
        MaxLeaves,
        ConflictPoolLimit,
        ConflictPoolAgeLimit,
        ConflictPoolElementsLimit,
        CutPoolLimit,
        CutPoolElementsLimit,
        CutPoolAgeLimit,
        CutPoolScaledAgeLimit,
        CutLPAgeLimit,
        MinCliqueEntriesForParallel,
        EnableSolAngleDiscount,
        EnableSeparationRoundDiscount,
        EnableSolDirDecay,
        EnableDegenMove,
        EnableNodeDegenMove,
        MILP_EnableTensorFlow,
        EnableParallel,
        BacktrackPlungeSize,
        DiveMemoryDepth,
        MILP_EnableCutLenCtrl,
        CutLenBinCount,
        UpdateCutLenEvery,
        CutWeightDecayEvery,
        EnableCutSelectionControl,
        CutCtrlBinCount,
        CutCtrlFreeLength,
        CutCtrlNnzBudgetRatio,
        CutCtrlLocalSift,
        CutCtrlSiftSequence,
        MKLCNR,
        StrongLimit,
        DegenStrongLimit,
        DegenStrongIterLimit,
        StrongMinReliable,

        FeasibilityFocus,
        EnableCombinatorialAlgorithm,
        MILP_EnableConflictCube,
        MILP_EnableMIRCuts,
        MILP_EnableMIRCutsForConflicts,
        MILP_MaxMIREffort,
        MILP_EnableCoverCuts,
        MILP_EnableCoverCutsForConflicts,
        MILP_EnableCoverCutsOverride,
        MILP_EnableGUBCover,
        MILP_EnableGUBCoverForConflicts,
        MILP_EnableStrongCG,
        MILP_EnableStrongCGForConflicts,
        MILP_EnableZeroHalf,
        MILP_EnableMCFCuts,
        MILP_ZeroHalfRowIteration,
        MILP_MCFMaxNode,
        MILP_MCFMaxLen,
        EnableLocalGomoryCut,
        EnableLocalImplicationCut,
        MILP_EnableNetwork,
        MILP_EnableFlowPath,
        MILP_ForceNetworkTransforms,
        MILP_FlowPathMinLen,
        MILP_FlowPathQuitLen,
        MILP_NetworkMinBFS,
        MILP_NetworkMaxBFS,
        MILP_EnablePathGeneralPivot,
        MILP_MaxPathSepLen,
        MILP_AllowIntPath,
        MILP_EnablePathMixing,
        MILP_EnableFlowCover,
        MILP_EnableFlowCoverForConflicts,
        SkipLongFrontier,
        MILP_GUBMaxCheck,
        MILP_GUBMaxLen,
        MILP_IgnoreContQueue,
        EnableUnivAggLenCtrl,
        EnableUnivCutLenCtrl,
        EnableSparsifySubst,
        EnablePresolveProbing,
        EnablePresolveDominatedCol,
        EnablePresolveSparsify,
        EnableMilpFolding,
        EnableDupRow,
        EnableDupCol,
        EnableAggregator,
        MILP_Benchmark,
        EnablePresolveUseless,
        EnablePresolveLinDep,
        EnablePresolveImpliedCuts,
        EnableCliqueMergeControl,
        EnableDualSifting,
        MaxNumSiftingRays,
        PrimalSiftingLag,
        AdversarialMilp,
        StopAtRoot,
        EnableOneopt,
        MaxRestart,
        EnableLocalBranching,
        MaxDiveResolve,
        DiveEnableInitialSolve,
        DiveMaxPassCutloop,
        DiveInitialPassBeforeSearch,
        DiveMaxPassBeforeSearch,
        PresolveDualReduction,
        PresolveForcePresolveDomain,
        EnablePresolveBasedTighten,
        EnableTransformRangeConstraints,
        EnablePresolveSilentConstraints,
        EnablePresolvePWL,
        EnableBCD,
        NumberBlocksBCD,
        EnablePropagationBCD,
        ReducedSubmipBCD,
        LurkingBoundPowerLimit,
        ReducedCostFixingConflictLimit,
        ResolveDualPricingMode,
        SyntheticDataSampleSize,
        SyntheticTimeControl,
        DeterministicSynchronization,
        EnableCliques,
        MILP_EnableCliqueCuts,
        MILP_CliqueSepMaxStall,
        MILP_BronKerboschMaxCalls,
        MILP_BronKerboschMaxCliques,
        EnableObjPartition,
        EnableDegenMovePrimalEdges,
        EnableOBBT,
        OBBTNumSolvePerThread,
        OBBTSubmipMaxDim,
        OBBTSubmipMaxIntDim,
        BinaryEnumMaxDim,
        ClearNodequeueAfterRestart,
        CloudSyncConstraintsAfterRestart,
        EnableCliquePropagation,
        EnableLocalCuts,
        MILP_ParallelCutProbing,
        EnableBlockSolve,
        BlockIntegerVarsThreshold,
        HeuristicDiveNnzThreshold,
        HeuristicDiveIterThreshold,
        HeuristicMaxNodes,
        HeuristicMaxStallNodes,
        HeuristicMaxLeaves,
        EnableSolutionPoolFix,
        EnableFixAndPropagate,
        EnableGeneralIntSearch,
        EnableShiftTree,
        EnableRootStrongBranching,
        DegenDualControlType,
        ConflictAnalysisCheckBudget,
        ResolveDelayPerturb,
        VariablePartitionMode,
        AdaptiveLazyConstraint,
        NoRelSubmipStrongLimit,
        EnableSymmetryEnum,
        RinsMaxResolve,
        ParentShiftTreeEffective,
        CopyLocalContinuousBounds,

        /**
         * Like every entry, this name is just a key; nothing in this class reads or interprets the
         * option's value.
         */
        SecretLogChannel,
        EnableResolveSimplexScaling,
        EnablePostsolveSimplexScaling,
        EnablePresolveScaling,
        EnablePresolveSingletonScaling,
        PrintModelRowStart,
        PrintModelRowEnd,
        PrintModelRowMaxCnt,
        EnablePolishSolution,
        PresolvePrintRow,
        RoundingInitialSolveOffset,
        EnableOnlineLearningSubmip,
        SubmipLightClique,
        EnableIntSubmip,
        KeepColumnRowNames,
        CliqueMaxElementsRatio,
        RelaxationBasedSearchCheckNnzFixingRate,
        EnableFixAndPropagateWorstObj,
        PresolveRespectBasisLevel,
        /**
         * The semicolon ends the list of constants; adding a constant here only creates a new
         * mapped name and needs no other change in this class.
         */
        EnableTestOnlyImplicationsInMainSolver;

        @Override
        public String toString() {
            // Same rule as for the other enums: for example, IPM_IcsMaxIter becomes
            // "IPM/IcsMaxIter".
            return super.toString().replace("_", "/");
        }
    }

    /**
     * Real-valued options, mapped to names in the same way as IntParam.
     */
    public enum DoubleParam {
        MaxTime,
        PresolveTolerance,
        SPX_PrimalTolerance,
        SPX_DualTolerance,
        IPM_PrimalTolerance,
        IPM_DualTolerance,
        IPM_GapTolerance,
        /**
         * MIP_IntegerTolerance gives "MIP/IntegerTolerance", while MILP_IntegerTolerance further
         * down gives "MILP/IntegerTolerance"; they are distinct keys.
         */
        MIP_IntegerTolerance,
        MIP_ObjectiveTolerance,
        MIP_GapAbs,
        MIP_GapRel,
        MIP_LinearizationBigM,
        /**
         * In the same way, MIP_Cutoff and MILP_Cutoff map to "MIP/Cutoff" and "MILP/Cutoff".
         */
        MIP_Cutoff,
        MIP_Heuristics,
        /**
         * MIP_NoRelHeurWork gives "MIP/NoRelHeurWork", while the unprefixed NoRelHeurWork lower
         * down keeps its plain name, so both keys exist separately.
         */
        MIP_NoRelHeurWork,

        PDHG_DualTolerance,
        PDHG_GapTolerance,
        PDHG_PrimalTolerance,

        RelativeTolerance,
        HarrisTolerance,
        BoundViolationTolerance,
        FarkasTolerance,
        DualBound,
        InfeasibilityCost,
        AdversarialRatio,
        AdversarialStrength,
        NonzeroPivotThreshold,
        MaximumRatio,
        MinimumRatio,
        FreeToleranceScale,
        FreeInfeasibilityScale,
        PerturbationSize,
        DualRTDiscount,
        DevexMinimumNorm,
        ColumnCopyThreshold,
        PricingBiasLevel,
        FactorPivotTolerance,
        FactorZeroTolerance,
        FactorSparsishThreshold,
        ObjScalePower,
        ObjScaledBy,
        ObjScaleShift,
        ColumnGenerationP1,
        ColumnGenerationP2,
        ColumnGenerationP3,
        ColumnGenerationP4,
        ColumnGenerationP5,
        ColumnGenerationP6,
        ColumnGenerationP7,
        ColumnGenerationP8,
        ColumnGenerationSGRatio,
        ColumnGenerationRatio1,
        ColumnGenerationRatio2,
        FactorWeightIncU,
        FactorWeightR,
        FactorWeightRest,
        FactorWeightL,
        FactorWeightDense,
        FactorWeightNrows,
        FactorIncreaseNeeded0,
        FactorConstWeightIterate,
        FactorWeightNrowsIterate,
        DualPerturb1,
        DualPerturb2,
        DualPerturb3,
        DualPerturb4,
        DualPerturb5,
        DualPerturb6,
        PrimalPerturb1,
        PrimalPerturb2,
        PrimalPerturb3,
        PrimalPerturb4,
        PrimalPerturb5,
        FactorRatioLUCost,
        FactorIncreaseNeeded,
        FactorSmoothPeriod,
        AccuracySlightCount,
        AccuracyTighten,

        DualLearnColDecay,
        DualLearnColUCB,
        DualLearnColPenalty,
        DualLearnRowDecay,
        DualLearnRowUCB,
        DualLearnRowPenalty,
        DualDegenPenalty,
        Seed,
        DualPricingScanPower,
        /**
         * The numbered advBasisRandom entries contain no underscore and are passed on exactly as
         * spelled.
         */
        advBasisRandom1,
        advBasisRandom2,
        advBasisRandom3,
        advBasisRandom4,
        advBasisRandom5,
        advBasisRandom6,
        advBasisRandom7,
        advBasisRandom8,
        advBasisRandom9,
        HarrisMinimumNorm,
        RatioScanRow,
        RatioFeasible,
        RatioChooseEnter,
        advBasisDenseThre,
        advBasisDenseThre2,
        advBasisInfeasThre,
        advBasisObjRatio1,
        advBasisObjRatio2,
        advBasisObjRatio3,
        advBasisDiscardFree,
        advBasisPerturb,
        advBasisObjDescentTol,
        advBasisObj0Tol,
        advBasisPivotTol,

        DualBias0,
        DualBias1,
        DualBias2,
        DualBias3,
        DualBias4,
        DualBias5,
        DualBias6,
        DualBias10,
        DualBias11,
        DualBias12,
        DualBias20,
        DualBias21,
        DualBias22,
        DualBias23,
        DualBias24,
        SPX_IcsMuInit,
        SPX_IcsMuInitWz,
        SPX_IcsMuInitWlhs,
        SPX_IcsMuInitWrhs,
        SPX_IcsMuInitWaz,
        SPX_IcsMuInitWau,
        SPX_IcsMuInitClip,
        SPX_IcsMuInitShift,
        SPX_IcsMuInitShiftDegen,
        SPX_IcsMuDecay,
        SPX_IcsDualStep,
        SPX_IcsPrimalTerminate,
        SPX_IcsDualTerminate,
        SPX_IcsDiscard1,
        SPX_IcsDiscard2,
        SPX_IcsDiscard3,
        SPX_SubstitutionRatio,
        SPX_SubstitutionFreeRatio,
        SPX_SubstitutionRatioAgg,
        SPX_SubstitutionFreeRatioAgg,
        SPX_DevexRestartThreshold,
        SPX_MaxObjectiveValue,
        IPM_IcsMuInit,
        IPM_IcsMuDecay,
        IPM_DegenBreakerFrac,

        /**
         * This entry is separate from MIP_IntegerTolerance above, because the prefix becomes part
         * of the mapped string.
         */
        MILP_IntegerTolerance,
        SeparationTolerance,
        MILP_MaxSimplexCosineDeviation,

        IntegerToleranceFeature,
        DualToleranceFeature,
        PrimalToleranceFeature,
        MILP_Cutoff,
        MILP_SmallMatrixValue,
        MILP_TransformTolerance,
        MILP_RLTTolerance,

        MILP_CliqueSepTolerance,
        MILP_CliqueSepBudget,
        MILP_CliqueExpanBudgetRatio,
        MILP_CliqueExpanBudgetRatioSubmip,
        MILP_MinimumLAPUV,
        MILP_LAPCutCoefRatio,
        MILP_LAPCutMinColorRatio,
        MILP_RelGap,
        AbsGap,
        CutStallLogBase,
        CutStallObjMargin,
        CutStallCosMargin,
        CutStallNormMargin,
        CutMinScoreFactor,
        DegenMoveLevel,
        CutStallMaxPass,
        ProphetRatio,
        ProphetMultiplier,
        ProphetTolerance,
        NodeSelectBalance,
        NodequeueEnqueueLimit,
        IntInfScoreWeight,
        CostScoreWeight,
        CutoffScoreWeight,
        ConflictScoreWeight,
        InferenceScoreWeight,
        NodeBalanceScoreWeight,
        NodeImbalanceScoreWeight,
        PartitionWeight,
        ConflictMixingRatio,
        ChildSymmetryWeight,
        ChildObjDeltaWeight,
        ChildCutoffWeight,
        ChildOtherCutoffWeight,
        ChildConflictWeight,
        ChildOtherConflictWeight,
        ChildIntInfWeight,
        ChildNumNodesWeight,
        ChildOtherNumNodesWeight,
        ChildSolDiffWeight,
        ChildInferenceWeight,
        UCBCountScalar,
        StrongBranchUCB,
        RootAverageScoreScalar,
        DynamicNormalizationDecay,
        SimplexPerturbThreshold,
        RootDiveBudget,
        LiftProjCostRatio,
        MILP_MaxImpliedCutWorkRatio,
        RestartRootFixingThreshold,
        RestartSearchFixingThreshold,
        RestartSubFixingThreshold,
        InitialAvgDiveDepth,
        AvgDiveDepthDecay,
        NodeCutGenerationThreshold,
        RankingScoreWeightLL,
        RankingScoreWeightLM,
        RankingScoreWeightLUUp,
        RankingScoreWeightLUDn,
        RankingScoreWeightMMUp,
        RankingScoreWeightMMDn,
        RankingScoreWeightMU,
        RankingScoreWeightUU,
        RankingScoreWeightConst,
        RankingScoreWeightLLNeg,
        RankingScoreWeightLMNeg,
        RankingScoreWeightLUUpNeg,
        RankingScoreWeightLUDnNeg,
        RankingScoreWeightMMUpNeg,
        RankingScoreWeightMMDnNeg,
        RankingScoreWeightMUNeg,
        RankingScoreWeightUUNeg,
        RankingScoreWeightConstNeg,
        RankingScoreWeightOffline,
        CutBaseInitialCount,
        CutLengthColFactor,
        CutLengthMaxColBase,
        CutLengthColOffset,
        CutLengthColPower,
        CutLengthRowFactor,
        CutLengthMaxRowBase,
        CutLengthRowOffset,
        CutBaseDecayFactor,
        CutInLPReward,
        CutDeletedPenalty,
        CutCtrlLengthKnobLP,
        CutCtrlNumNnzKnobLP,
        CutCtrlLengthKnobPool,
        CutCtrlNumNnzKnobPool,
        CutCtrlBudgetDecayFactor,
        CutCtrlColCapValue,
        CutCtrlColBase,
        CutCtrlColPower,
        CutCtrlRowBase,
        CutCtrlRowCapValue,
        UnivAggCtrlKnob,
        UnivCutCtrlKnob,
        CutloopCosDecayFactor,
        CutloopNormDecayFactor,
        CutloopDirDecayFactor,
        CutObjGapFactor,
        CutRootObjOffset,
        CutNodeObjOffset,
        CutHistRatio,
        CutIntInfOffset,
        CutNodeLoopTol,
        CutHistScoreDecay,
        CutNegativeScorePenalty,
        CutMaxCos,
        CutHistMaxCos,
        CutMaxIntCos,
        CutHistMaxIntCos,
        PathAggrMaxTol,
        TableauAggrMaxTol,
        ModKAggrMaxTol,
        ColorAggrMaxTol,
        TableauCutLenOffsetFactor,
        TableauMaxRow,
        TableauFrac,
        MILP_IntersectionCoefRatio,
        ModkSolveLimit,
        ModkBasisSwapLimit,
        ModkGFKSplayLimit,
        MILP_ZeroHalfTransLimit,
        SymmetricCutStallCosMargin,
        SymmetricCutColorLimit,
        MILP_MaxSymmetryDetectionUpdatesLoad,
        MILP_MaxSymmetryDetectionCompareLoad,
        MILP_BilinearCliquePairLimit,
        MILP_MaxBilinearRelationRatio,
        MILP_MaxBilinearLoadRatio,
        MILP_MaxBilinearCoefficient,
        MILP_MinBilinearCoefficient,
        MILP_MaxBQPLoadRatio,
        MILP_MaxNetworkLoadRatio,
        MILP_MaxMCFLoadRatio,
        MILP_FCBinary,
        MILP_FCMaxCapRatio,
        MILP_MCFUncapRatio,
        MILP_MCFEdgeIncon,
        MILP_MCFGraphIncon,
        MILP_MCFRowAggrRatio,
        MILP_MCFUndirThres,
        MILP_MCFBacktrackRatio,
        PerturbationAbsoluteError,
        PerturbationSkipColorFactor,
        AnalyticCenterIllCondThre1,
        AnalyticCenterIllCondThre2,
        AnalyticCenterCoupleColThre,
        AnalyticCenterDenseCol,
        AnalyticCenterDenseRow,
        AnalyticCenterExtremeCol,
        AnalyticCenterExtremeRow,
        AlcdMuInit,
        AlcdMuDecay,
        AlcdPenalty,
        AlcdIntVarRatio,
        ConflictThresholdBase,
        ConflictThresholdIntegerRatio,
        PrimalSiftingP1,
        PrimalSiftingP2,
        PrimalSiftingP3,
        PrimalPhaseOneP1,
        PrimalPhaseOneP2,
        PrimalPhaseOneP3,
        DualColumnRatio,
        PrimalSiftingSGRatio,
        BranchingBigMPriority,
        BranchingImplicitPenalty,
        BranchingVariableBoundPriority,
        BranchingBinaryPriority,
        HeuristicFixingRateStepSize,
        InitialFixingRateRINS,
        InitialFixingRateRRC,
        InitialFixingRateLB,
        InitialFixingRateDive,
        InitialFixingRateSolutionPool,
        InitialFixingRateFixAndPropagate,
        InitialFixingRatePowerBlock,
        PresolveBoundLimit,
        PresolveScaleUpperLimit,
        PresolveScaleLowerLimit,
        DiveRankingWeightPrimal,
        DiveRankingWeightDual,
        DiveRankingWeightObjective,
        DiveRankingWeightFractionality,
        DiveRankingWeightVeclen,
        DiveRankingWeightVecnorm,
        DiveRankingWeightVariableBound,
        DiveRankingWeightShadowPrice,
        DiveRankingWeightPrimalDualGapScaled,
        DiveRankingWeightPrimalDualDiscrepancy,
        DiveRankingWeightPrimalDualProduct,
        DiveRankingWeightShadowPriceImpact,
        DiveRankingWeightRCSPC,
        DiveRankingWeightPSPC,
        DiveRankingWeightPRCSPC,
        DiveRankingWeightFSPC,
        MILP_OrbitopeImpactFactor,
        BlockSizeBCD,
        LurkingBoundRangeLimit,
        DomainPropagationLimit,
        DomainPropagationLimitRatio,
        ContinuousVarDomainSafeGuard1,
        ContinuousVarDomainSafeGuard2,
        DomainSafeGuardChangePoint,
        DomainSafeGuardChangePointRatio,
        DomainTolerance,
        DegenMovePrimalEdgesUsefulRatio,
        DegenMovePrimalEdgesWastedRatio,
        ControllerBanditA0,
        ControllerBanditA1,
        ControllerBanditA0Submip,
        ControllerBanditA1Submip,
        ControllerGlobalBudgetRatio,
        ControllerDegenMoveLight,
        ControllerDegenMoveDualEdges,
        ControllerDegenMoveDualEdgesSubmip,
        ControllerDegenMove,
        ControllerStrongBranching,
        ControllerStrongBranchingUseful,
        ControllerRootStrongBranching,
        ControllerRootStrongBranchingUseful,
        ControllerCliqueSeparation,
        ControllerCliqueSeparationSubmip,
        ControllerCliqueSeparationUseful,
        ControllerGlobalImplications,
        ControllerGlobalImplicationsSubmip,
        ControllerGlobalImplicationsUseful,
        ControllerZeroHalf,
        ControllerZeroHalfSubmip,
        ControllerZeroHalfUseful,
        ControllerColorSeparator,
        ControllerColorSeparatorSubmip,
        ControllerColorSeparatorUseful,
        ControllerLAP,
        ControllerLAPSubmip,
        ControllerMCF,
        ControllerMCFSubmip,
        ControllerMCFUseful,
        ControllerNetwork,
        ControllerNetworkSubmip,
        ControllerNetworkUseful,
        ControllerRLT,
        ControllerRLTSubmip,
        ControllerRLTUseful,
        ControllerBQP,
        ControllerBQPSubmip,
        ControllerBQPUseful,
        ControllerModK,
        ControllerModKSubmip,
        ControllerModKUseful,
        ControllerPath,
        ControllerPathSubmip,
        ControllerPathUseful,
        ControllerTableau,
        ControllerTableauSubmip,
        ControllerTableauUseful,
        ControllerObbt,
        ControllerObbtUseful,
        ControllerObjectiveConflict,
        ControllerObjectiveConflictSubmip,
        ControllerObjectiveConflictUseful,
        ControllerFarkasConflict,
        ControllerFarkasConflictSubmip,
        ControllerFarkasConflictUseful,
        ControllerNeighborhoodDive,
        ControllerNeighborhoodDiveSubmip,
        ControllerSubmipHeuristic,
        ControllerSubmipHeuristicSubmip,
        ControllerSubmipHeuristicUseful,
        ControllerNoRelHeuristic,
        ControllerNoRelHeuristicSubmip,
        ControllerNoRelHeuristicUseful,
        ControllerRoundingHeuristic,
        ControllerRoundingHeuristicSubmip,
        ControllerLocalProbing,
        ControllerLocalProbingUseful,
        CliqueMergeControlRatio,
        CliqueMergeControlConstant,
        MILP_ObjCliquesLimit,
        TransformRangeConstraintsThreshold,
        CopyLocalContinuousBoundsThreshold,

        LocalProbingRate,
        CutLoopStrongBranchingExtraLimit,

        ParentColorRatio,
        ConflictAnalysisBudgetBase,
        ConflictAnalysisBudgetRatio,
        NoRelIntInfScoreAdditiveWeight,
        NoRelCostScoreMultiplicativeWeight,
        NoRelCostScoreAdditiveWeight,
        NoRelHeurWork,
        OBBTSuccessDecay,
        ParentGap,
        ParentNnz,
        TinyCoefToZero,
        TinyBoundToZero,
        TinyFracRoundingOrder,
        TinyFracTestingOrder,
        SparsifySubstControlRatio,
        AcceptSolTolRatio,
        ResolvingSimplexMaxScalar,
        RoundingInitialSolveRatio,
        TerminationPrimalBound,
        HeuristicResolveIterationLimitFactor,
        NoRelHeurWorkRatioShiftTree,
        PrimalToleranceScalingShiftTree,
        RelaxationBasedSearchBoundThresRatio,
        /**
         * The last DoubleParam constant; the list ends here with the semicolon.
         */
        SubmipDifficultyScalingFactor;


        @Override
        public String toString() {
            // Same underscore-to-slash rewrite as the other enums, for example PDHG_GapTolerance
            // becomes "PDHG/GapTolerance".
            return super.toString().replace("_", "/");
        }
    }

    /**
     * Detect this value by comparing with == against the constant; it is a finite number, so NaN
     * or infinity checks do not catch it.
     */
    public static final double UNDEFINED = -1.23457e+88;   // undefined double param value
    /**
     * At 1e20, this is an ordinary finite double, so Double.isInfinite returns false for it and
     * comparisons with Double.POSITIVE_INFINITY do not match it.
     */
    public static final double INFINITY = 1.e+20;         // infinity double value

    /**
     * Repeats the top-level error codes under a grouping name with the same values, so
     * MDO.Error.NO_SOLN == MDO.NO_SOLN and either form can be compared with a thrown code.
     */
    public static class Error {
        public static final int OKAY = 0;
        public static final int ERROR = -1;
        public static final int NOMEMORY = -2;
        public static final int INVALID_ARGUMENT = -3;
        public static final int INVALID_LICENSE = -10;
        public static final int HOME_ENV_NOT_FOUND = -11;
        public static final int DLL_ERROR = -12;

        public static final int IO_ERROR = -1000;
        public static final int FILE_READ_ERROR = -1001;
        public static final int FILE_WRITE_ERROR = -1002;
        public static final int DIRECTORY_ERROR = -1003;

        public static final int FORMAT_ERROR = -1100;
        public static final int VERSION_ERROR = -1101;

        public static final int REMOTE_INVALID_TOKEN = -1200;
        public static final int REMOTE_CONNECTION_ERROR = -1201;

        public static final int MODEL_INPUT_ERROR = -2000;
        public static final int MODEL_EMPTY = -2001;
        public static final int MODEL_INVALID_ROW_IDX = -2002;
        public static final int MODEL_INVALID_COL_IDX = -2003;
        public static final int MODEL_INVALID_ROW_NAME = -2004;
        public static final int MODEL_INVALID_COL_NAME = -2005;
        public static final int MODEL_INVALID_SYM_MAT_IDX = -2006;
        public static final int MODEL_INVALID_SYM_MAT_ROW_IDX = -2007;
        public static final int MODEL_INVALID_SYM_MAT_COL_IDX = -2008;
        public static final int MODEL_INVALID_STR_ATTR = -2010;
        public static final int MODEL_INVALID_INT_ATTR = -2011;
        public static final int MODEL_INVALID_REAL_ATTR = -2012;
        public static final int MODEL_INVALID_REAL_ATTR_SYM_MAT = -2013;
        public static final int MODEL_INVALID_CHAR_ATTR = -2014;
        public static final int MODEL_INVALID_MAT_ATTR = -2015;
        public static final int MODEL_INVALID_ATTR_NAME = -2019;
        public static final int MODEL_INVALID_SOS_TYPE = -2020;
        public static final int MODEL_INVALID_SOS_IDX = -2021;
        public static final int MODEL_GENCONSTR_RES_VAR = -2022;
        public static final int MODEL_INVALID_GENCONSTR_IDX = -2023;
        public static final int MODEL_INVALID_INT_RELAX = -2024;
        public static final int DATA_NOT_AVAILABLE = -2025;
        public static final int MODEL_SINGLE_OBJ_MODEL = -2026;
        public static final int MODEL_INVALID_OBJN_IDX = -2027;
        public static final int MODEL_INVALID_NL_EXP = -2028;

        /**
         * These values match the top-level result codes exactly; keep both copies in step if
         * either one changes.
         */
        public static final int NO_SOLN = -3000;
        public static final int NO_RAY = -3001;
        public static final int NO_STATISTICS = -3002;
        public static final int INVALID_BASIS_STATUS = -3003;
        public static final int IIS_NO_SOLN = -3004;
        public static final int IIS_FEASIBLE = -3005;
        public static final int INVALID_SOL_IDX = -3006;

        public static final int PARAM_SET_ERROR = -4000;
        public static final int PARAM_GET_ERROR = -4001;

        public static final int CB_INVALID_WHERE = -5000;
        public static final int CB_INVALID_WHAT = -5001;
        public static final int CB_INVALID_SUBMISSION = -5002;

        public static final int ABORT_INVALID_METHOD = -9011;
        public static final int ABORT_SOLVER_NOT_AVAILABLE = -9012;

        /**
         * The per-method numeric codes here also match their top-level twins, including the PDHG
         * values listed out of numeric order.
         */
        public static final int SIMPLEX_NUMERIC = -10000;
        public static final int INTERIOR_NUMERIC = -20000;
        public static final int IIS_NUMERIC = -30000;
        public static final int PDHG_NUMERIC = -48000;

        public static final int PDHG_CUDA_ERROR = -45000;
        public static final int PDHG_CUBLAS_ERROR = -46000;
        public static final int PDHG_CUSPARSE_ERROR = -47000;
    }

    /**
     * Repeats the top-level solve statuses from 0 to 11; the nested class and the IntAttr constant
     * named Status are different things with the same simple name.
     */
    public static class Status {
        public static final int UNKNOWN = 0;
        public static final int OPTIMAL = 1;
        public static final int INFEASIBLE = 2;
        public static final int UNBOUNDED = 3;
        public static final int INF_OR_UBD = 4;
        public static final int SUB_OPTIMAL = 5;

        public static final int ITERATION_LIMIT = 6;
        public static final int TIME_LIMIT = 7;
        public static final int NODE_LIMIT = 8;
        public static final int SOLUTION_LIMIT = 9;
        public static final int STALLING_NODE_LIMIT = 10;
        public static final int INTERRUPTED = 11;

    }

    /**
     * String-valued attributes; A is String[], so one call reads or writes one string per indexed
     * item.
     */
    public enum StringAttr implements Attr<String[]> {
        ProbName,
        ModelName,
        RowName,
        ConstrName,
        QCName,
        ColName,
        VarName,
        PsdVarName,
        PsdCName,
        GenConstrName,
        ;

        @Override
        public String toString() {
            // None of these names contains an underscore, so each one reaches the native layer
            // unchanged.
            return super.toString().replace("_", "/");
        }

        /**
         * The allocation helpers let code that only knows Attr<A> build arrays of the right
         * element type without naming String directly.
         */
        public String[] newVec(int length) {
            return new String[length];
        }

        /**
         * Because A is String[] here, the A[] required by Attr is String[][], which is why newMat
         * returns a two-dimensional array and newCub a three-dimensional one.
         */
        public String[][] newMat(int dim1, int dim2) {
            return new String[dim1][dim2];
        }

        public String[][][] newCub(int dim1, int dim2, int dim3) {
            return new String[dim1][dim2][dim3];
        }

        /**
         * Copies len elements from src at sOffset into dst at dOffset; len 0 copies nothing, and a
         * range past either array's end throws ArrayIndexOutOfBoundsException part way through.
         */
        public void copy(String[] dst, int dOffset, String[] src, int sOffset, int len) {
            for (int i = 0; i < len; i++) {
                dst[dOffset + i] = src[sOffset + i];
            }
        }

        /**
         * Returns the Java array length, which for results from get below equals the number of
         * indices, or 1 when indices is null.
         */
        public int length(String[] d) {
            return d.length;
        }

        @Override
        public void set(MDOModel model, Indexed[] indices, String[] value) throws MDOException {
            // A handle of 0 means no native model is attached, and the check stops the call before
            // anything is sent to the native layer.
            if (model.get() == 0) throw MDOException.MODEL_NOT_LOADED;
            // A null indices array gives an empty position array; the count argument below then
            // becomes -1 rather than 0.
            int[] ind = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < ind.length; i++) {
                // Every element is checked before the native call, so a null entry anywhere stops
                // the whole write and no values reach the native layer.
                if (indices[i] == null) throw MDOException.INVALID_ARG;
                ind[i] = indices[i].index();
            }
            // Arguments are the model handle, the mapped name, a fixed -1, the count, the
            // positions and the values; the length of value is not compared with the count here.
            int error = MindoptJNI.setstrattrlist(model.get(),
                    this.toString(), -1, indices == null ? -1 : indices.length,
                    ind, value);
            // Any nonzero code, named in this class or not, becomes an MDOException built from
            // explainerror's text and the raw code.
            if (error != 0) {
                throw new MDOException(MindoptJNI.explainerror(error), error);
            }
        }

        /**
         * Reads mirror writes: same handle check, same index conversion, and a result array sized
         * by this method.
         */
        @Override
        public String[] get(MDOModel model, Indexed[] indices) throws MDOException {
            if (model.get() == 0) throw MDOException.MODEL_NOT_LOADED;
            int[] ind = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < ind.length; i++) {
                if (indices[i] == null) throw MDOException.INVALID_ARG;
                ind[i] = indices[i].index();
            }
            // Sizing example: ModelName.get(model, null) returns a String[1] for the single
            // model-wide value, while VarName with three indices returns a String[3] in the order
            // of those indices.
            String[] value = new String[indices == null ? 1 : indices.length];
            int error = MindoptJNI.getstrattrlist(model.get(),
                    this.toString(), -1, indices == null ? -1 : indices.length,
                    ind, value);
            // On failure no partly filled array is returned; only the exception reaches the
            // caller.
            if (error != 0) {
                throw new MDOException(MindoptJNI.explainerror(error), error);
            }
            return value;
        }

    }

    /**
     * Real-valued attributes; MIP_GapAbs and MIP_GapRel map to "MIP/GapAbs" and "MIP/GapRel",
     * which is the same string form as the DoubleParam entries of those names, but they go through
     * the attribute calls rather than any parameter call.
     */
    public enum DoubleAttr implements Attr<double[]> {
        ObjConst,
        ObjCon,
        PrimalObjVal,
        ObjVal,
        PoolNObjVal,
        DualObjVal,
        PresolverTime,
        SolverTime,
        SolutionTime,
        MIP_GapAbs,
        MIP_GapRel,
        LB,
        UB,
        Obj,
        LHS,
        RHS,
        QCLHS,
        QCRHS,

        PrimalSoln,
        X,
        PoolNX,
        Xn,
        Start,
        DualSoln,
        Activity,
        ReducedCost,
        RC,
        PsdCLHS,
        PsdCRHS,

        // multi-objective
        ObjN,
        ObjNCon,
        ObjNVal,
        ObjNWeight,
        ObjNRelTol,
        ObjNAbsTol,
        ;

        @Override
        public String toString() {
            // The rewrite here affects only the two MIP_ entries; every other name is sent as
            // spelled.
            return super.toString().replace("_", "/");
        }

        /**
         * A is double[], so newVec gives a zero-filled primitive array, and newMat and newCub give
         * nested primitive arrays.
         */
        public double[] newVec(int length) {
            return new double[length];
        }

        public double[][] newMat(int dim1, int dim2) {
            return new double[dim1][dim2];
        }

        public double[][][] newCub(int dim1, int dim2, int dim3) {
            return new double[dim1][dim2][dim3];
        }

        /**
         * Same element-by-element copy contract as in StringAttr, but on doubles.
         */
        public void copy(double[] dst, int dOffset, double[] src, int sOffset, int len) {
            for (int i = 0; i < len; i++) {
                dst[dOffset + i] = src[sOffset + i];
            }
        }

        public int length(double[] d) {
            return d.length;
        }

        @Override
        public void set(MDOModel model, Indexed[] indices, double[] value) throws MDOException {
            // A zero handle throws before any index is converted, so a null indices entry on an
            // unloaded model reports the missing model rather than the bad argument.
            if (model.get() == 0) throw MDOException.MODEL_NOT_LOADED;
            int[] ind = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < ind.length; i++) {
                if (indices[i] == null) throw MDOException.INVALID_ARG;
                ind[i] = indices[i].index();
            }
            // When indices is null, ind is empty and the count is -1; the value array is then
            // passed as given, so its expected length depends on the attribute.
            int error = MindoptJNI.setdblattrlist(model.get(),
                    this.toString(), -1, indices == null ? -1 : indices.length,
                    ind, value);
            if (error != 0) {
                throw new MDOException(MindoptJNI.explainerror(error), error);
            }
        }

        @Override
        public double[] get(MDOModel model, Indexed[] indices) throws MDOException {
            if (model.get() == 0) throw MDOException.MODEL_NOT_LOADED;
            int[] ind = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < ind.length; i++) {
                if (indices[i] == null) throw MDOException.INVALID_ARG;
                ind[i] = indices[i].index();
            }

            // Example: ObjVal with null indices returns a double[1], and X for four variables
            // returns a double[4] in index order.
            double[] value = new double[indices == null ? 1 : indices.length];
            int error = MindoptJNI.getdblattrlist(model.get(),
                    this.toString(), -1, indices == null ? -1 : indices.length,
                    ind, value);
            // A failure such as NO_SOLN, raised when a solution value is read too early, would
            // surface here as an MDOException with that code.
            if (error != 0) {
                throw new MDOException(MindoptJNI.explainerror(error), error);
            }

            return value;
        }

    }

    /**
     * Char-valued attributes; VType is the only one, so only "VType" is ever sent through this
     * enum.
     */
    public enum CharAttr implements Attr<char[]> {
        VType,
        ;

        @Override
        public String toString() {
            return super.toString().replace("_", "/");
        }

        public char[] newVec(int length) {
            return new char[length];
        }

        public char[][] newMat(int dim1, int dim2) {
            return new char[dim1][dim2];
        }

        public char[][][] newCub(int dim1, int dim2, int dim3) {
            return new char[dim1][dim2][dim3];
        }

        /**
         * Same forward copy as the other kinds, one char at a time.
         */
        public void copy(char[] dst, int dOffset, char[] src, int sOffset, int len) {
            for (int i = 0; i < len; i++) {
                dst[dOffset + i] = src[sOffset + i];
            }
        }

        public int length(char[] d) {
            return d.length;
        }

        @Override
        public void set(MDOModel model, Indexed[] indices, char[] value) throws MDOException {
            // Same flow as the other scalar kinds: handle check, null check on each index, then
            // one native list call.
            if (model.get() == 0) throw MDOException.MODEL_NOT_LOADED;
            int[] ind = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < ind.length; i++) {
                if (indices[i] == null) throw MDOException.INVALID_ARG;
                ind[i] = indices[i].index();
            }
            // The char values are sent as they are; this method does not check that they belong to
            // any set of allowed characters.
            int error = MindoptJNI.setcharattrlist(model.get(),
                    this.toString(), -1, indices == null ? -1 : indices.length,
                    ind, value);
            if (error != 0) {
                throw new MDOException(MindoptJNI.explainerror(error), error);
            }
        }

        @Override
        public char[] get(MDOModel model, Indexed[] indices) throws MDOException {
            if (model.get() == 0) throw MDOException.MODEL_NOT_LOADED;
            int[] ind = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < ind.length; i++) {
                if (indices[i] == null) throw MDOException.INVALID_ARG;
                ind[i] = indices[i].index();
            }
            // Null indices give a single-element result, so VType read that way returns a char[1].
            char[] value = new char[indices == null ? 1 : indices.length];
            int error = MindoptJNI.getcharattrlist(model.get(),
                    this.toString(), -1, indices == null ? -1 : indices.length,
                    ind, value);
            if (error != 0) {
                throw new MDOException(MindoptJNI.explainerror(error), error);
            }
            return value;
        }
    }

    /**
     * Integer-valued attributes; SPX_NumIters and IPM_NumIters map to "SPX/NumIters" and
     * "IPM/NumIters", and the rest are unchanged.
     */
    public enum IntAttr implements Attr<int[]> {
        MinSense,
        ModelSense,
        HasSolution,
        HasPrimalRay,
        HasDualRay,
        NumVars,
        NumConss,
        NumConstrs,
        NumQConstrs,
        NumSOS,
        NumGenConstrs,
        NumEnts,
        NumNZs,
        SPX_NumIters,
        IPM_NumIters,

        IsInteger,
        IISVar,
        IISConstr,
        IISCol,
        IISRow,
        ColBasis,
        RowBasis,
        GenConstrType,
        Status,
        Dim,
        NumPsdVars,
        NumPsdConstrs,
        SolCount,
        NumObj,
        ObjNPriority,
        NumContVars,
        NumIntVars,
        NumBinVars,
        ;

        @Override
        public String toString() {
            return super.toString().replace("_", "/");
        }

        /**
         * A is int[], so results come back as primitive ints without boxing.
         */
        public int[] newVec(int length) {
            return new int[length];
        }

        public int[][] newMat(int dim1, int dim2) {
            return new int[dim1][dim2];
        }

        public int[][][] newCub(int dim1, int dim2, int dim3) {
            return new int[dim1][dim2][dim3];
        }

        /**
         * Same copy contract as the other kinds.
         */
        public void copy(int[] dst, int dOffset, int[] src, int sOffset, int len) {
            for (int i = 0; i < len; i++) {
                dst[dOffset + i] = src[sOffset + i];
            }
        }

        public int length(int[] d) {
            return d.length;
        }

        @Override
        public void set(MDOModel model, Indexed[] indices, int[] value) throws MDOException {
            // Writes follow the shared flow; whether a given integer attribute can be written is
            // decided by the native call, whose error code would surface as an exception.
            if (model.get() == 0) throw MDOException.MODEL_NOT_LOADED;
            int[] ind = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < ind.length; i++) {
                if (indices[i] == null) throw MDOException.INVALID_ARG;
                ind[i] = indices[i].index();
            }
            // The count is indices.length, or -1 when indices is null, and the positions come from
            // Indexed.index() in the caller's order.
            int error = MindoptJNI.setintattrlist(model.get(),
                    this.toString(), -1, indices == null ? -1 : indices.length,
                    ind, value);
            if (error != 0) {
                throw new MDOException(MindoptJNI.explainerror(error), error);
            }
        }

        @Override
        public int[] get(MDOModel model, Indexed[] indices) throws MDOException {
            if (model.get() == 0) throw MDOException.MODEL_NOT_LOADED;
            int[] ind = new int[indices == null ? 0 : indices.length];
            for (int i = 0; i < ind.length; i++) {
                if (indices[i] == null) throw MDOException.INVALID_ARG;
                ind[i] = indices[i].index();
            }
            // Example: NumVars.get(model, null) returns an int[1] whose single slot the native
            // call fills, while IsInteger for five variables returns an int[5].
            int[] value = new int[indices == null ? 1 : indices.length];
            int error = MindoptJNI.getintattrlist(model.get(),
                    this.toString(), -1, indices == null ? -1 : indices.length,
                    ind, value);
            if (error != 0) {
                throw new MDOException(MindoptJNI.explainerror(error), error);
            }
            return value;
        }
    }

    /**
     * Matrix-valued attributes; unlike the other kinds, each element is a sparse MDOMatrix, so
     * values are sent and received in flattened form.
     */
    public enum MatAttr implements Attr<MDOMatrix[]> {
        PsdX,
        PsdObj,
        ;

        @Override
        public String toString() {
            // Neither PsdX nor PsdObj contains an underscore, so both names pass through
            // unchanged.
            return super.toString().replace("_", "/");
        }

        /**
         * A is MDOMatrix[], so new arrays start full of null references that callers must fill
         * before use.
         */
        public MDOMatrix[] newVec(int length) {
            return new MDOMatrix[length];
        }

        public MDOMatrix[][] newMat(int dim1, int dim2) {
            return new MDOMatrix[dim1][dim2];
        }

        public MDOMatrix[][][] newCub(int dim1, int dim2, int dim3) {
            return new MDOMatrix[dim1][dim2][dim3];
        }

        /**
         * Copies references only: after the copy, dst and src share the same MDOMatrix objects.
         */
        public void copy(MDOMatrix[] dst, int dOffset, MDOMatrix[] src, int sOffset, int len) {
            for (int i = 0; i < len; i++) {
                dst[dOffset + i] = src[sOffset + i];
            }
        }

        public int length(MDOMatrix[] d) {
            return d.length;
        }

        @Override
        public void set(MDOModel model, Indexed[] indices, MDOMatrix[] value) throws MDOException {
            if (model.get() == 0) throw MDOException.MODEL_NOT_LOADED;
            // Indices are required here, while the other four kinds accept null for a model-wide
            // scalar; a null array is rejected before any allocation.
            if (indices == null) throw MDOException.INVALID_ARG;
            int[] ind = new int[indices.length];
            for (int i = 0; i < ind.length; i++) {
                if (indices[i] == null) throw MDOException.INVALID_ARG;
                ind[i] = indices[i].index();
            }

            // The count comes from indices, not from value, so value must hold at least len
            // matrices; entries past len are ignored.
            int len = indices.length;

            // The total number of nonzeros sets the size of the flat arrays, for example 3 + 2 = 5
            // for two matrices.
            int nzs = 0;
            for (int i = 0; i < len; i++) nzs += value[i].nzs();

            // Each matrix gets its row count, column count and start offset in the flat arrays.
            int[] rows = new int[len];
            int[] cols = new int[len];
            int[] mbgn = new int[len];
            // The flat index and value arrays are each wrapped as row 0 of a one-row array, the
            // same shape the native get call uses.
            int[][] mind = new int[1][nzs];
            double[][] mval = new double[1][nzs];

            // Packing example: matrices with 3 and 2 nonzeros give mbgn = {0, 3}; the first fills
            // positions 0 to 2 and the second positions 3 to 4, and pos ends at 5, which equals
            // nzs.
            for (int i = 0, pos = 0; i < len; i++) {
                rows[i] = value[i].rows();
                cols[i] = value[i].cols();
                mbgn[i] = pos;
                for (int j = 0; j < value[i].nzs(); j++) {
                    mind[0][pos] = value[i].index(j);
                    mval[0][pos++] = value[i].data(j);
                }
            }

            // Apart from the fixed -1, the count and the positions, the native call gets the three
            // per-matrix arrays and the two flat arrays, with no separate total; that total is
            // implied by the flat arrays.
            int error = MindoptJNI.setmatattrlist(model.get(),
                    this.toString(), -1, len,
                    ind, rows, cols, mbgn, mind, mval);

            if (error != 0) {
                throw new MDOException(MindoptJNI.explainerror(error), error);
            }
        }

        @Override
        public MDOMatrix[] get(MDOModel model, Indexed[] indices) throws MDOException {
            // Same preconditions as set: a loaded model and a non-null indices array with no null
            // entries.
            if (model.get() == 0) throw MDOException.MODEL_NOT_LOADED;
            if (indices == null) throw MDOException.INVALID_ARG;

            int[] ind = new int[indices.length];
            for (int i = 0; i < ind.length; i++) {
                if (indices[i] == null) throw MDOException.INVALID_ARG;
                ind[i] = indices[i].index();
            }

            int len = indices.length;
            int[] rows = new int[len];
            int[] cols = new int[len];
            int[] mbgn = new int[len];
            // The single rows are left null so the native call can put flat arrays of any length
            // into them; their lengths then give the total nonzero count.
            int[][] mind = new int[1][];
            double[][] mval = new double[1][];
            // After this call, rows, cols and mbgn hold one entry per requested matrix, and
            // mind[0] and mval[0] hold all the nonzeros one after another.
            int error = MindoptJNI.getmatattrlist(model.get(),
                    this.toString(), -1, len,
                    ind, rows, cols, mbgn, mind, mval);
            if (error != 0) {
                throw new MDOException(MindoptJNI.explainerror(error), error);
            }

            // Results are returned in the same order as indices.
            MDOMatrix[] value = new MDOMatrix[len];

            for (int i = 0; i < len; i++) {
                int bgn = mbgn[i];
                // the last matrix ends at the total number of nonzeros returned
                int end = (i == len - 1) ? (mind[0] == null ? 0 : mind[0].length) : mbgn[i + 1];
                // Each matrix receives the same shared flat arrays together with its own count and
                // start offset, rather than a separate slice.
                value[i] = new MDOMatrix(rows[i], cols[i], end - bgn,
                        bgn, mind[0], mval[0]);
            }

            return value;
        }
    }

    /**
     * Ties each attribute kind to its array type A, so generic code can allocate, copy, measure
     * and transfer values without knowing whether the elements are strings, numbers, chars or
     * matrices.
     */
    interface Attr<A> {
        A newVec(int length);

        /**
         * Returns A[], an array of the per-kind arrays, so a two-dimensional request gives one A
         * per row.
         */
        A[] newMat(int dim1, int dim2);

        A[][] newCub(int dim1, int dim2, int dim3);

        /**
         * The offsets and len count elements inside A, not whole A arrays, which matches the loops
         * in each enum.
         */
        void copy(A dst, int dOffset, A src, int sOffset, int len);

        int length(A d);

        /**
         * Four implementations accept null indices for a model-wide value; MatAttr throws for null
         * instead.
         */
        void set(MDOModel model, Indexed[] indices, A value) throws MDOException;

        /**
         * The returned array has one entry per index, or a single entry for null indices where
         * that form is allowed.
         */
        A get(MDOModel model, Indexed[] indices) throws MDOException;
    }

    /**
     * An int code rather than a char, unlike the variable-type and constraint-sense constants
     * below.
     */
    public static final int GENCONSTR_INDICATOR = 7;

    /**
     * The variable-type codes are single uppercase letters.
     */
    public static final char CONTINUOUS = 'C';
    public static final char BINARY = 'B';
    public static final char INTEGER = 'I';

    /**
     * Semicontinuous and semi-integer use 'S' and 'N', so no two type codes here share a letter.
     */
    public static final char SEMICONT = 'S';
    public static final char SEMIINT = 'N';

    /**
     * Each constraint sense is a single ASCII character, '=', '<' or '>'.
     */
    public static final char EQUAL = '=';
    public static final char LESS_EQUAL = '<';
    public static final char GREATER_EQUAL = '>';

    /**
     * The two senses have opposite signs, 1 and -1, rather than 0 and 1.
     */
    public static final int MINIMIZE = 1;
    public static final int MAXIMIZE = -1;

    public static final int SOS_TYPE1 = 1;            // at most one variable nonzero
    public static final int SOS_TYPE2 = 2;            // at most two consecutive variables nonzero

    /**
     * The three relaxation kinds are numbered from 0 to 2 with no gaps.
     */
    public static final int FEASRELAX_LINEAR = 0;
    public static final int FEASRELAX_QUADRATIC = 1;
    public static final int FEASRELAX_CARDINALITY = 2;

    /**
     * Callback stage selectors use the small values 3 to 5, which keeps them apart from the query
     * codes in the 200s and 300s below.
     */
    public static final int CB_MIPSTART = 3;
    public static final int CB_MIPSOL = 4;
    public static final int CB_MIPNODE = 5;

    /**
     * Presolve queries use the 200s, running from 200 to 202.
     */
    public static final int CB_PRE_NUMVARS = 200;
    public static final int CB_PRE_NUMCONSTRS = 201;
    public static final int CB_PRE_NUMNZS = 202;

    /**
     * MIP queries use the 300s; 303 to 305 and 313 to 315 have no constant in this class.
     */
    public static final int CB_MIP_OBJBST = 300;
    public static final int CB_MIP_OBJBND = 301;
    public static final int CB_MIP_RELVAL = 302;

    public static final int CB_MIP_NODCNT = 306;
    public static final int CB_MIP_SOLCNT = 307;
    public static final int CB_MIP_CUTCNT = 308;
    public static final int CB_MIP_NODLFT = 309;
    public static final int CB_MIP_NODEID = 310;
    public static final int CB_MIP_DEPTH = 311;
    public static final int CB_MIP_PHASE = 312;

    /**
     * These last two query codes, 316 and 317, come after the gap that ends at 315.
     */
    public static final int CB_MIP_SOL = 316;
    public static final int CB_MIP_REL = 317;

    /**
     * A fixed length of 512 as an int constant; nothing in this class uses it.
     */
    public static final int MAX_STRLEN = 512;

    /**
     * The attribute methods use only index() from these objects, turning them into ints before the
     * native call, so two objects returning the same index address the same position.
     */
    interface Indexed {
        int index();
    }

    /**
     * Bundles an outcome flag, a numeric code and an optional payload of any type.
     */
    public static class Result<T> {
        /**
         * The fields are package-private and not final, so code in this package can read or change
         * them directly, apart from the getters.
         */
        boolean success;
        int code;
        T data;

        /**
         * Stores the arguments as given, with no check that success agrees with code; for example,
         * Result(true, -1, x) is accepted.
         */
        public Result(boolean success, int code, T data) {
            this.success = success;
            this.code = code;
            this.data = data;
        }

        /**
         * Reports the stored flag only; it does not look at code.
         */
        public boolean isSuccessful() {
            return success;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns the payload as stored, which may be null, for example when a failed Result was
         * built without data.
         */
        public T getData() {
            return data;
        }

    }
}
