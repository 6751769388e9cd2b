/*
 * Runs compliance checks of policy rules against network resources, either locally through two
 * queued single-thread stages or, on a central server, by handing the request to all probes. A
 * caller fills the builder and calls run, which snapshots the request with a sequence number and
 * queues it for the processor thread. The processor resolves policy, resource and rule ids, marks
 * live status and queues one runner task per policy. Each runner checks its policy's resources in
 * parallel on a per-policy pool, persists results in batches and recomputes resource statuses.
 * Stops go through shared static maps: a stop's sequence number cancels every request for that
 * policy numbered at or below it, and registered execution contexts let the stop cancel queued or
 * running work.
 */
package com.adventnet.ncm.compliance;

import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.compliance.dao.NCMCompliancePolicyDao;
import com.adventnet.ncm.compliance.dao.NCMComplianceResultDao;
import com.adventnet.ncm.compliance.dao.NCMComplianceRuleDao;
import com.adventnet.ncm.compliance.enums.NCMComplianceResult;
import com.adventnet.ncm.compliance.enums.NCMComplianceRuleType;
import com.adventnet.ncm.compliance.enums.NCMComplianceRunningStatus;
import com.adventnet.ncm.compliance.exception.NCMComplianceBlockFinderException;
import com.adventnet.ncm.compliance.exception.NCMComplianceDeviceDataException;
import com.adventnet.ncm.compliance.exception.NCMCompliancePolicyException;
import com.adventnet.ncm.compliance.exception.NCMFlowItemException;
import com.adventnet.ncm.compliance.executor.NCMComplianceBulkRemediate;
import com.adventnet.ncm.compliance.executor.check.NCMComplianceBasicRuleChecker;
import com.adventnet.ncm.compliance.executor.check.NCMFlowExecutor;
import com.adventnet.ncm.compliance.executor.command.NCMCommandExecutor;
import com.adventnet.ncm.compliance.executor.command.NCMCommandExecutorException;
import com.adventnet.ncm.compliance.executor.command.NCMCommandExecutorFactory;
import com.adventnet.ncm.compliance.model.NCMComplianceAuditParams;
import com.adventnet.ncm.compliance.model.NCMCompliancePolicy;
import com.adventnet.ncm.compliance.model.results.NCMBasicRuleResult;
import com.adventnet.ncm.compliance.model.results.NCMComplianceCheckResult;
import com.adventnet.ncm.compliance.model.results.NCMComplianceFlowResult;
import com.adventnet.ncm.compliance.model.results.NCMComplianceRuleResult;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceBasicRule;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceFlowRule;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceRule;
import com.adventnet.ncm.compliance.util.NCMComplianceCheckLiveStatusUtil;
import com.adventnet.ncm.compliance.util.NCMComplianceGUIUpdater;
import com.adventnet.ncm.compliance.util.NCMCompliancePolicyUtil;
import com.adventnet.ncm.compliance.util.NCMComplianceRuleUtil;
import com.adventnet.ncm.compliance.util.NCMComplianceUtil;
import com.adventnet.ncm.compliance.util.NCMPolicyMapping;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.enums.NCMConfigType;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.reporting.utils.NCMInventoryColumnMgr;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMResourceFilter;
import com.adventnet.ncm.util.NCMResourceUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Instances are one-shot builders configured through the chained setters. The executors, stop
 * records and active contexts are static, so every instance in the JVM shares them.
 */
public class NCMComplianceChecker {

    private static final Logger LOGGER = Logger.getLogger(NCMComplianceChecker.class.getName());

    /**
     * Both stages run on a single thread, so queued requests are prepared one at a time and
     * policies are checked one at a time in submission order. Each stage holds at most 100 tasks
     * waiting behind the running one.
     */
    private static final int COMPLIANCE_PROCESSOR_THREAD_COUNT = 1;
    private static final int COMPLIANCE_RUNNER_THREAD_COUNT = 1;
    private static final int COMPLIANCE_PROCESSOR_QUEUE_CAPACITY = 100;
    private static final int COMPLIANCE_RUNNER_QUEUE_CAPACITY = 100;
    /**
     * Bounds the per-policy pool's queue and the number of outstanding resource tasks to twice the
     * thread count; for example, 5 threads allow up to 10 pending resource tasks.
     */
    private static final int RESOURCE_TASK_QUEUE_MULTIPLIER = 2;
    /**
     * The drain loop wakes every 3 seconds to notice stops. If no resource task finishes for 300
     * seconds, the drain is abandoned and the pool is shut down at once.
     */
    private static final long COMPLIANCE_TASK_POLL_INTERVAL_SECONDS = 3L;
    private static final long COMPLIANCE_TASK_STALL_TIMEOUT_SECONDS = 300L;
    /**
     * One counter numbers both run requests and stop requests, so their order can be compared: a
     * stop that takes number 6 cancels a request holding 5 but not a later request holding 7.
     */
    private static final AtomicLong COMPLIANCE_EXECUTION_SEQUENCE = new AtomicLong(0L);
    /**
     * Results are persisted once at least this many have built up, which bounds memory per policy;
     * the remainder is flushed when the drain ends.
     */
    private static final int RESULT_FLUSH_SIZE = 1000;

    /**
     * Per-runner record linking one scheduled policy run to its stop flag, the runner's future and
     * the per-policy resource pool, so a stop can reach whichever stage the run is in. It sits in
     * ACTIVE_EXECUTION_CONTEXTS from registration until it is released.
     */
    private static final class NCMComplianceExecutionContext {
        private final Long policyId;
        private final long executionSequence;
        /**
         * Set only by requestStop. The sequence check in isStopRequested also catches stops that
         * were recorded without ever reaching this object.
         */
        private final AtomicBoolean stopRequested = new AtomicBoolean(false);
        /**
         * Both fields are volatile because the processor and runner threads write them, while the
         * thread calling stopComplianceCheck reads them.
         */
        private volatile Future<?> runnerFuture;
        private volatile ExecutorService resourceExecutor;

        private NCMComplianceExecutionContext(Long policyId, long executionSequence) {
            this.policyId = policyId;
            this.executionSequence = executionSequence;
        }

        /**
         * True after a direct requestStop, or once STOPPED_POLICIES holds a stop sequence for this
         * policy at or above the one this run was created with.
         */
        private boolean isStopRequested() {
            return stopRequested.get() || isPolicyStoppedForRequest(policyId, executionSequence);
        }

        private void requestStop() {
            stopRequested.set(true);
        }

        /**
         * Covers a stop that arrived before the future was stored: cancelQueuedWork would have
         * found no future then, so the cancel with interrupt happens here instead. A FutureTask
         * cancelled while still queued never runs its body, which is why scheduleComplianceRunner
         * checks isCancelled afterwards.
         */
        private void setRunnerFuture(Future<?> runnerFuture) {
            this.runnerFuture = runnerFuture;
            if (isStopRequested() && runnerFuture != null) {
                runnerFuture.cancel(true);
            }
        }

        /**
         * Applies the same late-stop handling to the per-policy resource pool. It is called with
         * null when the pool is released, and that skips the shutdown.
         */
        private void setResourceExecutor(ExecutorService resourceExecutor) {
            this.resourceExecutor = resourceExecutor;
            if (isStopRequested() && resourceExecutor != null && !resourceExecutor.isShutdown()) {
                resourceExecutor.shutdownNow();
            }
        }

        /**
         * Returns true only when the runner task was pulled from the runner queue before starting.
         * In that case its finally block never runs, so the caller must release the context
         * itself. Otherwise a started runner is cancelled with interruption and releases the
         * context on its own. Any resource pool is shut down at once, which interrupts its
         * workers.
         */
        private boolean cancelQueuedWork() {
            boolean isCancelledBeforeStart = false;
            Future<?> localRunnerFuture = runnerFuture;
            if (localRunnerFuture != null && !localRunnerFuture.isDone()) {
                // Removing it from the executor's queue succeeds only while the task is still queued.
                isCancelledBeforeStart = COMPLIANCE_CHECKER_EXECUTOR.remove((Runnable) localRunnerFuture)
                        && localRunnerFuture.cancel(false);
                // The runner thread has already taken the task, so it is interrupted; this makes
                // its stop checks and blocking calls return early.
                if (!isCancelledBeforeStart) {
                    localRunnerFuture.cancel(true);
                }
            }

            ExecutorService localResourceExecutor = resourceExecutor;
            if (localResourceExecutor != null && !localResourceExecutor.isShutdown()) {
                localResourceExecutor.shutdownNow();
            }
            return isCancelledBeforeStart;
        }
    }

    /**
     * Snapshot of the builder state that is queued to the processor, so later setter calls on the
     * same builder don't change a pending request. The three id lists are copied; auditParams is
     * shared by reference, and operationType is not part of the snapshot.
     */
    private static final class NCMComplianceRunRequest {
        private final ArrayList<Long> policyIds;
        private final ArrayList<Long> resourceIds;
        private final ArrayList<Long> ruleIds;
        private final Long loginId;
        private final boolean remediate;
        private final NCMComplianceAuditParams auditParams;
        private final boolean checkPolicyCreatorAccess;
        /**
         * Sequence number taken when the snapshot is made. It is compared with STOPPED_POLICIES to
         * decide whether a later stop applies.
         */
        private final long requestSequence;

        private NCMComplianceRunRequest(ArrayList<Long> policyIds, ArrayList<Long> resourceIds,
                                        ArrayList<Long> ruleIds, Long loginId, boolean remediate,
                                        NCMComplianceAuditParams auditParams, boolean checkPolicyCreatorAccess,
                                        long requestSequence) {
            this.policyIds = new ArrayList<Long>(policyIds);
            this.resourceIds = new ArrayList<Long>(resourceIds);
            this.ruleIds = new ArrayList<Long>(ruleIds);
            this.loginId = loginId;
            this.remediate = remediate;
            this.auditParams = auditParams;
            this.checkPolicyCreatorAccess = checkPolicyCreatorAccess;
            this.requestSequence = requestSequence;
        }
    }

    /**
     * Fixed-size pool: core equals max, so the zero keep-alive never retires threads. The queue is
     * bounded, and AbortPolicy makes submit throw RejectedExecutionException once all threads are
     * busy and the queue is full; callers log that and drop the task. With one thread and capacity
     * 100, 101 tasks can be held at once.
     */
    private static ThreadPoolExecutor createComplianceExecutor(int threadCount, int queueCapacity,
                                                               String threadNamePrefix) {
        return new ThreadPoolExecutor(
                threadCount,
                threadCount,
                0L,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(queueCapacity),
                createComplianceThreadFactory(threadNamePrefix),
                new ThreadPoolExecutor.AbortPolicy()
        );
    }

    /**
     * Names threads prefix-1, prefix-2 and so on, with one counter per factory. The threads are
     * daemons, so they don't keep the JVM alive.
     */
    private static ThreadFactory createComplianceThreadFactory(String threadNamePrefix) {
        AtomicInteger threadCounter = new AtomicInteger(1);
        return runnable -> {
            Thread complianceThread = new Thread(runnable, threadNamePrefix + "-" + threadCounter.getAndIncrement());
            complianceThread.setDaemon(true);
            return complianceThread;
        };
    }

    /**
     * Stage one prepares queued run requests (id resolution and live-status marking) and hands
     * each policy to the runner stage.
     */
    private static final ThreadPoolExecutor COMPLIANCE_CHECKER_PROCESSOR =
            createComplianceExecutor(
                    COMPLIANCE_PROCESSOR_THREAD_COUNT,
                    COMPLIANCE_PROCESSOR_QUEUE_CAPACITY,
                    "NCMComplianceProcessor"
            );

    /**
     * Stage two runs one policy check at a time; cancelQueuedWork removes not-yet-started tasks
     * from this executor's queue.
     */
    private static final ThreadPoolExecutor COMPLIANCE_CHECKER_EXECUTOR =
            createComplianceExecutor(
                    COMPLIANCE_RUNNER_THREAD_COUNT,
                    COMPLIANCE_RUNNER_QUEUE_CAPACITY,
                    "NCMComplianceRunner"
            );

    /**
     * Maps policyId to the contexts of runs that are registered but not yet released.
     * CopyOnWriteArrayList lets stopComplianceCheck iterate while runner threads remove entries.
     * compute and computeIfPresent keep adds and removes atomic per key, and an emptied list
     * removes the key.
     */
    private static final ConcurrentHashMap<Long, CopyOnWriteArrayList<NCMComplianceExecutionContext>>
            ACTIVE_EXECUTION_CONTEXTS = new ConcurrentHashMap<Long, CopyOnWriteArrayList<NCMComplianceExecutionContext>>();
    /**
     * Maps policyId to the sequence number of its latest stop. Each stop overwrites the earlier
     * value with a higher number.
     */
    private static final ConcurrentHashMap<Long, Long> STOPPED_POLICIES = new ConcurrentHashMap<Long, Long>();

    /**
     * Example: with a stop recorded as 6, request 5 is stopped and request 7 runs. A policy with
     * no entry has never been stopped.
     */
    private static boolean isPolicyStoppedForRequest(Long policyId, long requestSequence) {
        Long stoppedSequence = STOPPED_POLICIES.get(policyId);
        return stoppedSequence != null && stoppedSequence >= requestSequence;
    }

    /**
     * A null input gives an empty list. Null or empty ids and stopped policies are dropped, and
     * the order of the rest is kept.
     */
    private static ArrayList<Long> filterRunnablePolicyIds(Collection<Long> policyIds, long requestSequence) {
        ArrayList<Long> runnablePolicyIds = new ArrayList<Long>();
        if (policyIds == null) {
            return runnablePolicyIds;
        }
        for (Long policyId : policyIds) {
            if (!NCMCommonUtil.isNullOrEmpty(policyId) && !isPolicyStoppedForRequest(policyId, requestSequence)) {
                runnablePolicyIds.add(policyId);
            }
        }
        return runnablePolicyIds;
    }

    /**
     * Builder state filled by the setters below. The id setters append, so repeated calls add ids
     * rather than replace them, and duplicates are kept.
     */
    private final ArrayList<Long> policyIds = new ArrayList<>();
    private final ArrayList<Long> resourceIds = new ArrayList<>();
    private final ArrayList<Long> ruleIds = new ArrayList<>();
    /**
     * A null or empty value is replaced by the super-admin user in run, before the snapshot is
     * taken.
     */
    private Long loginId = null;
    private boolean isRemediate = false;
    private boolean checkPolicyCreatorAccess = false;
    private NCMComplianceAuditParams auditParams = new NCMComplianceAuditParams();
    /**
     * run reads this for the Backup special case, and runCheckParallel reads it at check time.
     * Both read it from this instance rather than from the request snapshot.
     */
    private String operationType = "";

    /**
     * Returns a fresh builder on each call; builders share nothing except the static members.
     */
    public static NCMComplianceChecker build() {
        return new NCMComplianceChecker();
    }

    public NCMComplianceChecker setPolicyId(Long policyId) {
        this.policyIds.add(policyId);
        return this;
    }

    /**
     * Appends all the given ids; a null list makes addAll throw NullPointerException.
     */
    public NCMComplianceChecker setPolicyIds(ArrayList<Long> policyIds) {
        this.policyIds.addAll(policyIds);
        return this;
    }

    public NCMComplianceChecker setResourceId(Long resId) {
        this.resourceIds.add(resId);
        return this;
    }

    public NCMComplianceChecker setResourceIds(ArrayList<Long> resIds) {
        this.resourceIds.addAll(resIds);
        return this;
    }

    public NCMComplianceChecker setRuleId(Long ruleId) {
        this.ruleIds.add(ruleId);
        return this;
    }

    public NCMComplianceChecker setRuleIds(ArrayList<Long> ruleIds) {
        this.ruleIds.addAll(ruleIds);
        return this;
    }

    public NCMComplianceChecker setLoginId(Long userId) {
        this.loginId = userId;
        return this;
    }

    public NCMComplianceChecker setOperationType(String operationType) {
        this.operationType = operationType;
        return this;
    }

    /**
     * This only requests remediation. runCheck drops it for users lacking the device-management
     * write permission outside an admin server, and per resource the policy's auto-remediation
     * device list can narrow it further.
     */
    public NCMComplianceChecker remediate() {
        this.isRemediate = true;
        return this;
    }

    /**
     * Makes each resource task skip any resource whose DAO list of policy ids for the creator
     * access check lacks this policy.
     */
    public NCMComplianceChecker checkPolicyCreationUser() {
        this.checkPolicyCreatorAccess = true;
        return this;
    }

    public NCMComplianceChecker setAuditParams(NCMComplianceAuditParams auditParams) {
        this.auditParams = auditParams;
        return this;
    }

    /**
     * Returns as soon as the work is handed off: on a central server after triggering the probes,
     * otherwise after queueing on the processor. No results come back to the caller, and any
     * exception is logged rather than thrown.
     */
    public void run() {
        try {
            initializeLoginIdIfRequired();
            if (shouldSkipBackupComplianceCheck()) {
                return;
            }

            if (NCMEEUtil.isCentralServer()) {
                handleCentralServerExecution();
            } else {
                LOGGER.log(
                        Level.INFO,
                        "Scheduling compliance check for policies: {0}, resources: {1}, rules: {2} by user: {3} with remediate: {4} from operation {5}",
                        new Object[]{policyIds, resourceIds, ruleIds, NCMCommonUtil.getUserNameByLoginId(loginId), isRemediate, operationType}
                );
                submitProcessorTask(createRunRequestSnapshot());
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "###### Error while running new compliance check ::: ", e);
        }
    }

    /**
     * Must run before the snapshot so that the queued request carries a concrete login.
     */
    private void initializeLoginIdIfRequired() throws DataAccessException {
        if (NCMCommonUtil.isNullOrEmpty(loginId)) {
            loginId = ITOMAAAUtil.getSuperAdminUserId();
        }
    }

    /**
     * Only the Backup operation is special-cased. It calls clear on the shared resource filter
     * instance, then skips the check when compliance checking is disabled. Every other operation
     * proceeds.
     */
    private boolean shouldSkipBackupComplianceCheck() {
        if (!"Backup".equals(operationType)) {
            return false;
        }
        NCMResourceFilter.getInstance().clear();
        if (NCMComplianceUtil.isComplianceCheckDisabled()) {
            LOGGER.log(Level.INFO, "Compliance check is disabled. Skipping compliance check for backup operation.");
            return true;
        }
        return false;
    }

    /**
     * This path bypasses the local queues and sequence numbers, so stopComplianceCheck and
     * isComplianceCheckInProgress on this server don't track it. Disassociated data is deleted
     * only for explicitly given policy ids.
     */
    private void handleCentralServerExecution() {
        if (NCMCommonUtil.isNotNullOrEmpty(policyIds)) {
            for (Long policyId : policyIds) {
                NCMComplianceMgr.getInstance().deleteDisassociatedDataForPolicy(policyId);
            }
        }
        NCMComplianceEnterpriseMgr.getInstance().triggerComplianceCheckInAllProbes(
                policyIds, resourceIds, ruleIds, loginId, isRemediate, auditParams
        );
    }

    /**
     * Takes a fresh sequence number, so any stop recorded after this point carries a higher number
     * and applies to the request.
     */
    private NCMComplianceRunRequest createRunRequestSnapshot() {
        return new NCMComplianceRunRequest(
                policyIds,
                resourceIds,
                ruleIds,
                loginId,
                isRemediate,
                auditParams,
                checkPolicyCreatorAccess,
                COMPLIANCE_EXECUTION_SEQUENCE.incrementAndGet()
        );
    }

    /**
     * Never blocks. When the processor already holds 100 queued requests behind the running one,
     * this request is logged and dropped.
     */
    private void submitProcessorTask(NCMComplianceRunRequest runRequest) {
        try {
            COMPLIANCE_CHECKER_PROCESSOR.submit(() -> processQueuedRunRequest(runRequest));
        } catch (RejectedExecutionException e) {
            LOGGER.log(
                    Level.SEVERE,
                    "Compliance processor queue is full. Skipping compliance check request for policies: {0}",
                    runRequest.policyIds
            );
        }
    }

    /**
     * Runs on the processor thread. Stop state is checked before any lookup, again after disabled
     * policies are removed, and again after the policies are loaded, because a stop can arrive
     * during any of these lookups. Each empty outcome ends the request without touching live
     * status. Exceptions are logged, so one failing request leaves the rest of the queue running.
     */
    private void processQueuedRunRequest(NCMComplianceRunRequest runRequest) {
        try {
            ArrayList<Long> resolvedPolicyIds = resolvePolicyIds(
                    runRequest.policyIds,
                    runRequest.resourceIds,
                    runRequest.ruleIds
            );
            resolvedPolicyIds = filterRunnablePolicyIds(resolvedPolicyIds, runRequest.requestSequence);
            if (NCMCommonUtil.isNullOrEmpty(resolvedPolicyIds)) {
                LOGGER.log(
                        Level.INFO,
                        "Skipping processor execution because all requested policies were already stopped. requestSequence: {0}",
                        runRequest.requestSequence
                );
                return;
            }

            // The login's resources drive both the default resource resolution and the live-status
            // keys.
            ArrayList<Long> userResources = NCMResourceFilter.getInstance().getResourcesForLoginId(runRequest.loginId);
            ArrayList<Long> resolvedResourceIds = resolveResourceIds(runRequest.resourceIds, resolvedPolicyIds, userResources);

            // Disabled policies are removed only after resources were resolved. So when no
            // resources were requested, the resources come from all resolved policies, including
            // disabled ones.
            resolvedPolicyIds = filterEnabledRunnablePolicyIds(resolvedPolicyIds, runRequest.requestSequence);
            if (NCMCommonUtil.isNullOrEmpty(resolvedPolicyIds)) {
                LOGGER.log(Level.SEVERE, "No policies associated with the given resources ::: {0}", resolvedResourceIds);
                return;
            }

            // Rules are resolved against the enabled, non-stopped policies only.
            ArrayList<Long> resolvedRuleIds = resolveRuleIds(runRequest.ruleIds, resolvedPolicyIds);
            if (NCMCommonUtil.isNullOrEmpty(resolvedRuleIds)) {
                LOGGER.log(Level.SEVERE, "No rules associated with the given policies ::: {0}", resolvedPolicyIds);
                return;
            }

            ArrayList<NCMCompliancePolicy> runnablePolicies =
                    loadRunnablePolicies(resolvedPolicyIds, runRequest.requestSequence);
            if (NCMCommonUtil.isNullOrEmpty(runnablePolicies)) {
                LOGGER.log(
                        Level.INFO,
                        "Skipping processor execution because all resolved policies were already stopped. requestSequence: {0}",
                        runRequest.requestSequence
                );
                return;
            }

            // Live status is set to in progress for all runnable policies before any runner is
            // queued, so a stop or a GUI refresh sees every queued policy as running.
            markPoliciesInProgress(runnablePolicies, resolvedResourceIds, resolvedRuleIds, userResources);
            scheduleComplianceRunners(runnablePolicies, resolvedResourceIds, resolvedRuleIds, runRequest);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Error while running compliance check in thread", e);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected error while preparing compliance check", e);
        }
    }

    /**
     * Precedence is explicit policy ids first, then policies associated with the requested
     * resources, then policies associated with any requested rule. With none of the three given,
     * the result is empty. Example: rules 7 and 9 both mapped to policy 3 give [3], because the
     * set removes the duplicate.
     */
    private ArrayList<Long> resolvePolicyIds(ArrayList<Long> requestedPolicyIds,
                                             ArrayList<Long> requestedResourceIds,
                                             ArrayList<Long> requestedRuleIds) {
        if (NCMCommonUtil.isNotNullOrEmpty(requestedPolicyIds)) {
            return new ArrayList<Long>(requestedPolicyIds);
        } else if (NCMCommonUtil.isNotNullOrEmpty(requestedResourceIds)) {
            return NCMCompliancePolicyUtil.getResourceAssociatedPolicies(requestedResourceIds);
        } else if (NCMCommonUtil.isNullOrEmpty(requestedRuleIds)) {
            return new ArrayList<Long>();
        }
        HashSet<Long> policyIdsSet = new HashSet<Long>();
        for (Long ruleId : requestedRuleIds) {
            policyIdsSet.addAll(NCMPolicyMapping.getInstance().getAllAssociatedPoliciesForRule(ruleId));
        }
        return new ArrayList<Long>(policyIdsSet);
    }

    /**
     * Explicit resource ids are used as given, copied. Otherwise the result is the union of each
     * policy's associated resources, looked up with the login's resource list; it has no
     * duplicates and no fixed order.
     */
    private ArrayList<Long> resolveResourceIds(ArrayList<Long> requestedResourceIds,
                                               ArrayList<Long> resolvedPolicyIds,
                                               ArrayList<Long> userResources) {
        if (NCMCommonUtil.isNotNullOrEmpty(requestedResourceIds)) {
            return new ArrayList<Long>(requestedResourceIds);
        }
        HashSet<Long> resourceIdsSet = new HashSet<Long>();
        for (Long policyId : resolvedPolicyIds) {
            resourceIdsSet.addAll(NCMResourceFilter.getInstance().getAssociatedResourcesForPolicy(policyId, userResources));
        }
        return new ArrayList<Long>(resourceIdsSet);
    }

    /**
     * Works on a copy so the caller's list stays untouched, then applies the stop filter.
     */
    private ArrayList<Long> filterEnabledRunnablePolicyIds(ArrayList<Long> resolvedPolicyIds, long requestSequence) {
        ArrayList<Long> enabledPolicyIds = new ArrayList<Long>(resolvedPolicyIds);
        enabledPolicyIds.removeAll(NCMComplianceMgr.getInstance().getDisabledPolicies());
        return filterRunnablePolicyIds(enabledPolicyIds, requestSequence);
    }

    /**
     * Requested rules lose the disabled ones here. Rules taken from the policies get no disabled
     * filter at this point; runCheck later intersects every rule list with the policy's enabled
     * rules.
     */
    private ArrayList<Long> resolveRuleIds(ArrayList<Long> requestedRuleIds, ArrayList<Long> resolvedPolicyIds) {
        if (NCMCommonUtil.isNotNullOrEmpty(requestedRuleIds)) {
            ArrayList<Long> resolvedRuleIds = new ArrayList<Long>(requestedRuleIds);
            resolvedRuleIds.removeAll(NCMComplianceMgr.getInstance().getDisabledRules());
            return resolvedRuleIds;
        }
        HashSet<Long> ruleIdsSet = new HashSet<Long>();
        for (Long policyId : resolvedPolicyIds) {
            ruleIdsSet.addAll(NCMPolicyMapping.getInstance().getAllAssociatedRulesForPolicy(policyId));
        }
        return new ArrayList<Long>(ruleIdsSet);
    }

    private ArrayList<NCMCompliancePolicy> loadRunnablePolicies(ArrayList<Long> resolvedPolicyIds,
                                                                long requestSequence) throws Exception {
        ArrayList<NCMCompliancePolicy> policies =
                NCMCompliancePolicyDao.getInstance().get(NCMCommonUtil.getAsLongArr(resolvedPolicyIds));
        ArrayList<NCMCompliancePolicy> runnablePolicies = new ArrayList<NCMCompliancePolicy>();
        for (NCMCompliancePolicy policy : policies) {
            if (isPolicyStoppedForRequest(policy.getPolicyId(), requestSequence)) {
                LOGGER.log(Level.INFO, "Skipping processor scheduling for stopped policyId: {0}", policy.getPolicyId());
                continue;
            }
            runnablePolicies.add(policy);
        }
        return runnablePolicies;
    }

    /**
     * Marks one live-status entry per policy, resource and rule combination as in progress. It
     * then pushes one ncmComplianceCheckLiveUpdate event to all users with the policy ids, adding
     * the rule and resource ids when they are non-empty.
     */
    private void markPoliciesInProgress(ArrayList<NCMCompliancePolicy> runnablePolicies,
                                        ArrayList<Long> resolvedResourceIds,
                                        ArrayList<Long> resolvedRuleIds,
                                        ArrayList<Long> userResources) {
        ArrayList<Long> runnablePolicyIds = new ArrayList<Long>();
        for (NCMCompliancePolicy policy : runnablePolicies) {
            runnablePolicyIds.add(policy.getPolicyId());
        }

        HashMap<String, Object> notifyObj = new HashMap<String, Object>();
        notifyObj.put("policyIds", runnablePolicyIds);
        if (NCMCommonUtil.isNotNullOrEmpty(resolvedRuleIds)) {
            notifyObj.put("ruleIds", resolvedRuleIds);
        }

        ArrayList<NCMComplianceCheckLiveStatusUtil.StatusKey> statusKeys =
                buildStatusKeys(runnablePolicyIds, resolvedResourceIds, resolvedRuleIds, userResources);
        NCMComplianceCheckLiveStatusUtil.getInstance().setInProgress(statusKeys);

        if (NCMCommonUtil.isNotNullOrEmpty(resolvedResourceIds)) {
            notifyObj.put("resourceIds", resolvedResourceIds);
        }
        notifyObj.put("status", NCMComplianceRunningStatus.INPROGRESS.toString());
        NCMPushNotificationUtil.getInstance().alertInstantlyForAllUsers("ncmComplianceCheckLiveUpdate", notifyObj);
    }

    /**
     * Builds a cross product per policy: its associated resources, narrowed to the resolved
     * resources when there are any, times its associated rules, narrowed to the resolved rules.
     * Example: policy 1 with resources [10, 11] and rules [a, b] yields four keys. A policy with
     * no resources or rules left yields none.
     */
    private ArrayList<NCMComplianceCheckLiveStatusUtil.StatusKey> buildStatusKeys(
            ArrayList<Long> runnablePolicyIds,
            ArrayList<Long> resolvedResourceIds,
            ArrayList<Long> resolvedRuleIds,
            ArrayList<Long> userResources) {
        ArrayList<NCMComplianceCheckLiveStatusUtil.StatusKey> statusKeys =
                new ArrayList<NCMComplianceCheckLiveStatusUtil.StatusKey>();
        for (Long policyId : runnablePolicyIds) {
            ArrayList<Long> associatedResources = NCMResourceFilter.getInstance()
                    .getAssociatedResourcesForPolicy(policyId, userResources);
            if (NCMCommonUtil.isNotNullOrEmpty(resolvedResourceIds)) {
                associatedResources.retainAll(resolvedResourceIds);
            }
            if (NCMCommonUtil.isNullOrEmpty(associatedResources)) {
                continue;
            }

            ArrayList<Long> associatedRuleIds =
                    NCMPolicyMapping.getInstance().getAllAssociatedRulesForPolicy(policyId);
            if (NCMCommonUtil.isNotNullOrEmpty(resolvedRuleIds)) {
                associatedRuleIds.retainAll(resolvedRuleIds);
            }
            if (NCMCommonUtil.isNullOrEmpty(associatedRuleIds)) {
                continue;
            }

            for (Long resourceId : associatedResources) {
                for (Long ruleId : associatedRuleIds) {
                    statusKeys.add(new NCMComplianceCheckLiveStatusUtil.StatusKey(policyId, ruleId, resourceId));
                }
            }
        }
        return statusKeys;
    }

    /**
     * Each policy gets its own runner and context but shares the request's resource ids, rule ids
     * and sequence number.
     */
    private void scheduleComplianceRunners(ArrayList<NCMCompliancePolicy> runnablePolicies,
                                           ArrayList<Long> resolvedResourceIds,
                                           ArrayList<Long> resolvedRuleIds,
                                           NCMComplianceRunRequest runRequest) {
        for (NCMCompliancePolicy policy : runnablePolicies) {
            scheduleComplianceRunner(
                    policy,
                    resolvedResourceIds,
                    resolvedRuleIds,
                    runRequest.loginId,
                    runRequest.remediate,
                    runRequest.auditParams,
                    runRequest.checkPolicyCreatorAccess,
                    runRequest.requestSequence
            );
        }
    }

    /**
     * The stop is recorded before any context is touched. A run registered concurrently therefore
     * still sees it through its sequence check, and queued processor requests for the policy are
     * filtered out later. Each active context is flagged and its queued or running work cancelled.
     * Contexts whose runner never started are released here, because no finally block will release
     * them. Live status is then marked complete and a GUI update scheduled, even when nothing was
     * running; failures there are only logged.
     */
    public static void stopComplianceCheck(Long policyId) {
        if (NCMCommonUtil.isNullOrEmpty(policyId)) {
            return;
        }
        LOGGER.log(Level.INFO, "Stop requested for compliance check of policyId: {0}", policyId);
        STOPPED_POLICIES.put(policyId, COMPLIANCE_EXECUTION_SEQUENCE.incrementAndGet());

        CopyOnWriteArrayList<NCMComplianceExecutionContext> executionContexts =
                ACTIVE_EXECUTION_CONTEXTS.get(policyId);
        if (executionContexts != null) {
            for (NCMComplianceExecutionContext executionContext : executionContexts) {
                executionContext.requestStop();
                boolean isCancelledBeforeStart = executionContext.cancelQueuedWork();
                if (isCancelledBeforeStart) {
                    cleanupExecutionContext(policyId, executionContext);
                }
            }
            LOGGER.log(
                    Level.INFO,
                    "Cancelled queued/running compliance work for policyId: {0}, executionCount: {1}",
                    new Object[]{policyId, executionContexts.size()}
            );
        }

        try {
            NCMComplianceCheckLiveStatusUtil.getInstance().setComplete(
                    NCMCommonUtil.getAsLongList(policyId), null, null);

            HashMap<String, Object> notifyObj = new HashMap<>();
            notifyObj.put("policyId", policyId);
            notifyObj.put("status", NCMComplianceRunningStatus.COMPLETE.toString());
            NCMComplianceGUIUpdater.getInstance().scheduleGuiUpdate(NCMComplianceGUIUpdater.Type.COMPLIANCE,
                    () -> NCMPushNotificationUtil.getInstance().alertInstantlyForAllUsers(
                            "ncmComplianceCheckLiveUpdate", notifyObj));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while notifying GUI on stop for policyId: " + policyId, e);
        }
    }

    /**
     * True only while some runner context for the policy is registered, from
     * scheduleComplianceRunner until its release. A request still waiting in the processor, or
     * being prepared there, is not counted.
     */
    public static boolean isComplianceCheckInProgress(Long policyId) {
        if (NCMCommonUtil.isNullOrEmpty(policyId)) {
            return false;
        }
        CopyOnWriteArrayList<NCMComplianceExecutionContext> executionContexts = ACTIVE_EXECUTION_CONTEXTS.get(policyId);
        return executionContexts != null && !executionContexts.isEmpty();
    }

    /**
     * Called on the processor thread for one policy. It creates and registers a context, queues a
     * runner on the single runner thread and gives the context the future. Every path must end
     * with the context released, or isComplianceCheckInProgress stays true. Releasing twice is
     * harmless, because removing an absent context changes nothing.
     */
    private void scheduleComplianceRunner(
            NCMCompliancePolicy policy,
            ArrayList<Long> resourceIds,
            ArrayList<Long> ruleIds,
            Long loginId,
            boolean isRemediate,
            NCMComplianceAuditParams auditParams,
            boolean checkPolicyCreatorAccess,
            long requestSequence) {

        Long policyId = policy.getPolicyId();
        NCMComplianceExecutionContext executionContext =
                new NCMComplianceExecutionContext(policyId, requestSequence);
        registerExecutionContext(policyId, executionContext);
        // Checked after registering, so a stop recorded between request creation and registration
        // is still seen. A stop issued after registration reaches this context through
        // ACTIVE_EXECUTION_CONTEXTS.
        if (executionContext.isStopRequested()) {
            cleanupExecutionContext(policyId, executionContext);
            LOGGER.log(Level.INFO, "Skipping compliance check submission because stop was already requested for policyId: {0}", policyId);
            return;
        }

        try {
            Future<?> runnerFuture = COMPLIANCE_CHECKER_EXECUTOR.submit(() -> {
                try {
                    // Checked again when the runner thread picks the task up, because a stop may
                    // have arrived while it waited behind other policies.
                    if (executionContext.isStopRequested()) {
                        LOGGER.log(Level.INFO, "Skipping queued compliance check because stop was already requested for policyId: {0}", policyId);
                        return;
                    }
                    ArrayList<NCMCompliancePolicy> policiesToRun = new ArrayList<>();
                    policiesToRun.add(policy);
                    // Each runner gets its own copies of the request-wide lists shared by all of
                    // its policies. notifyGUI is true, so the end of every policy is pushed to the
                    // GUI.
                    runCheck(
                            policiesToRun,
                            new ArrayList<>(resourceIds),
                            new ArrayList<>(ruleIds),
                            loginId,
                            isRemediate,
                            true,
                            auditParams,
                            checkPolicyCreatorAccess,
                            executionContext
                    );
                } catch (DataAccessException e) {
                    // Only DataAccessException is caught here. Any other exception ends the task
                    // inside its future, whose result is never retrieved, and the finally block
                    // still releases the context.
                    LOGGER.log(Level.SEVERE, "Error while running compliance check for policyId: " + policyId, e);
                } finally {
                    cleanupExecutionContext(policyId, executionContext);
                }
            });
            // If a stop came between submit and this call, setRunnerFuture cancels the future. A
            // future cancelled before its task starts never runs the body, so the body's finally
            // would not release the context; the release below covers that case. If the body had
            // already started, both releases happen, which is harmless.
            executionContext.setRunnerFuture(runnerFuture);
            if (executionContext.isStopRequested() && runnerFuture.isCancelled()) {
                cleanupExecutionContext(policyId, executionContext);
            }

        } catch (RejectedExecutionException e) {
            // The task was never queued, so the context registered above is released here.
            cleanupExecutionContext(policyId, executionContext);
            LOGGER.log(Level.SEVERE, "Compliance runner queue is full. Skipping compliance check for policyId: {0}", policyId);
        }
    }

    /**
     * compute runs atomically for the key, so concurrent registrations and releases for one policy
     * can't lose a list or drop a context.
     */
    private static void registerExecutionContext(Long policyId,
                                                 NCMComplianceExecutionContext executionContext) {
        ACTIVE_EXECUTION_CONTEXTS.compute(policyId, (currentPolicyId, executionContexts) -> {
            CopyOnWriteArrayList<NCMComplianceExecutionContext> updatedExecutionContexts = executionContexts;
            if (updatedExecutionContexts == null) {
                updatedExecutionContexts = new CopyOnWriteArrayList<NCMComplianceExecutionContext>();
            }
            updatedExecutionContexts.add(executionContext);
            return updatedExecutionContexts;
        });
    }

    /**
     * Returning null from computeIfPresent removes the key once the last context is gone;
     * isComplianceCheckInProgress relies on that. Releasing an already-released context leaves the
     * list unchanged.
     */
    private static void cleanupExecutionContext(Long policyId,
                                                NCMComplianceExecutionContext executionContext) {
        ACTIVE_EXECUTION_CONTEXTS.computeIfPresent(policyId, (currentPolicyId, executionContexts) -> {
            executionContexts.remove(executionContext);
            return executionContexts.isEmpty() ? null : executionContexts;
        });
        LOGGER.log(Level.INFO, "Compliance execution context released for policyId: {0}", policyId);
    }

    /**
     * Public entry without an execution context. Stop requests never interrupt it, because
     * isExecutionActive treats a null context as active.
     */
    public boolean runCheck(ArrayList<NCMCompliancePolicy> policies, ArrayList<Long> completeResourceIds,
                            ArrayList<Long> completeRuleIds, Long loginId,
                            boolean isRemediate,
                            boolean notifyGUI,
                            NCMComplianceAuditParams auditParams,
                            boolean checkPolicyCreatorAccess)
            throws DataAccessException {
        return runCheck(
                policies,
                completeResourceIds,
                completeRuleIds,
                loginId,
                isRemediate,
                notifyGUI,
                auditParams,
                checkPolicyCreatorAccess,
                null
        );
    }

    /**
     * Checks the policies one after another. Bulk remediation is paused for the whole call and
     * resumed in the finally block, even on an early return or an exception. Policies that fail or
     * have no resources neither change the return value nor stop the loop, and a stop returns the
     * value reached so far. Returns true when no checked policy produced a violation, including
     * when no policy could be checked.
     */
    private boolean runCheck(ArrayList<NCMCompliancePolicy> policies, ArrayList<Long> completeResourceIds,
                            ArrayList<Long> completeRuleIds, Long loginId,
                            boolean isRemediate,
                            boolean notifyGUI,
                            NCMComplianceAuditParams auditParams,
                            boolean checkPolicyCreatorAccess,
                            NCMComplianceExecutionContext executionContext)
            throws DataAccessException {
        NCMComplianceBulkRemediate.getInstance().pauseRemediation();
        HashSet<Long> uniquePolicyIds = new HashSet<Long>();
        for (NCMCompliancePolicy policy : policies) {
            uniquePolicyIds.add(policy.getPolicyId());
        }
        LOGGER.log(Level.SEVERE, "####### Running compliance check for policies: " + uniquePolicyIds + " and resources: " + completeResourceIds + " and rules: " + completeRuleIds + " by user: " + NCMCommonUtil.getUserNameByLoginId(loginId) + " with remediate: " + isRemediate);
        boolean isCompliant = true;
        ArrayList<Long> associatedResources = new ArrayList<Long>();
        // Looked up once and reused for every policy's resource resolution.
        ArrayList<Long> userResources = NCMResourceFilter.getInstance().getResourcesForLoginId(loginId);

        try {
            // Remediation is turned into a plain check unless the user is on an admin server or
            // holds the ncmDevMgmtWrite permission.
            if (isRemediate && !NCMUserMgmtUtil.getInstance().isAdminServer(loginId)
                    && !ITOMAAAUtil.getPermissionsForUser(loginId).contains("ncmDevMgmtWrite")) {
                LOGGER.log(Level.SEVERE, "@@@ Does not have permission to execute remediation template@@@");
                isRemediate = false;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while checking user permissions for remediation. Proceeding without remediation.", e);
        }

        try {
            for (NCMCompliancePolicy policy : policies) {
                if (executionContext != null && executionContext.isStopRequested()) {
                    LOGGER.log(Level.INFO, "Skipping remaining policies because stop was requested for policyId: {0}", policy.getPolicyId());
                    return isCompliant;
                }
                try {

                    // Copied afresh for each policy, because the rule list is narrowed with
                    // retainAll below and must start from the full request for the next policy.
                    ArrayList<Long> resourceIds = NCMCommonUtil.isNullOrEmpty(completeResourceIds)
                            ? new ArrayList<Long>()
                            : new ArrayList<Long>(completeResourceIds);
                    ArrayList<Long> ruleIds = NCMCommonUtil.isNullOrEmpty(completeRuleIds)
                            ? new ArrayList<Long>() : new ArrayList<Long>(completeRuleIds);

                    NCMComplianceCheckLiveStatusUtil.getInstance()
                            .clearPolicyStatusForUnmappedData(policy.getPolicyId());

                    // Emptied first, so a policy without resources does not carry the last one's.
                    associatedResources = new ArrayList<Long>();
                    associatedResources = getAssociatedResources(policy, resourceIds, userResources);

                    // No requested rules means all of the policy's enabled rules; otherwise only
                    // the requested ones that are also enabled in this policy. Example: requested
                    // [1, 2, 5] with enabled [1, 5, 8] gives [1, 5].
                    if (NCMCommonUtil.isNullOrEmpty(ruleIds)) {
                        ruleIds = NCMComplianceRuleUtil.getRuleIds(policy.getAllAssociatedEnabledRules());
                    } else {
                        ruleIds.retainAll(NCMComplianceRuleUtil.getRuleIds(policy.getAllAssociatedEnabledRules()));
                    }
                    HashMap<Long, Long> policyNotApplicableData = NCMComplianceResultDao.getInstance().getNotApplicableData(policy.getPolicyId());
                    ruleIds = new ArrayList<Long>(new HashSet<Long>(ruleIds));
                    // Error code 1 (no resources) is skipped silently below, while code 2 (no
                    // rules) is logged and recorded as a failure.
                    if (NCMCommonUtil.isNullOrEmpty(associatedResources)) {
                        throw new NCMCompliancePolicyException(1, policy.getPolicyId());
                    }
                    if (NCMCommonUtil.isNullOrEmpty(ruleIds)) {
                        throw new NCMCompliancePolicyException(2, policy.getPolicyId());
                    }
                    ArrayList<NCMComplianceCheckResult> results = runCheckParallel(policy, associatedResources,
                            ruleIds, isRemediate, loginId, policyNotApplicableData, auditParams, checkPolicyCreatorAccess,
                            executionContext);

                    if (NCMComplianceUtil.isViolation(results)) {
                        isCompliant = false;
                    }

                    // Completion is marked with the requested resource ids, not with
                    // associatedResources.
                    NCMComplianceCheckLiveStatusUtil.getInstance()
                            .setComplete(NCMCommonUtil.getAsLongList(policy.getPolicyId()), null, resourceIds);
                } catch (NCMCompliancePolicyException e) {
                    // error code 1: no associated resources for the policy
                    if (e.getErrorCode() == 1) {
                        continue;
                    }
                    // Any policy error other than code 1 is logged, and the policy's live status
                    // is set to failed for the resources resolved so far.
                    LOGGER.log(Level.SEVERE, "Error while running compliance check for policy: {0}", new Object[]{policy.getPolicyId(), e});
                    NCMComplianceCheckLiveStatusUtil.getInstance()
                            .setFailure(NCMCommonUtil.getAsLongList(policy.getPolicyId()), null, associatedResources);
                } catch (Exception e) {
                    // A stop interrupts a running runner; the policy has not failed.
                    if (!isExecutionActive(executionContext)) {
                        continue;
                    }
                    LOGGER.log(Level.SEVERE, "Error while running compliance check for policy: {0}", new Object[]{policy.getPolicyId(), e});
                    NCMComplianceCheckLiveStatusUtil.getInstance()
                            .setFailure(NCMCommonUtil.getAsLongList(policy.getPolicyId()), null, associatedResources);
                } finally {
                    // The GUI is told the policy completed in every case (success, skip, failure
                    // or stop). The message lists the resources resolved for the policy, which is
                    // empty if resolution failed.
                    if (notifyGUI) {
                        HashMap<String, Object> guiNotifyObj = new HashMap<>();
                        guiNotifyObj.put("policyId", policy.getPolicyId());
                        guiNotifyObj.put("resourceIds", new ArrayList<>(associatedResources));
                        guiNotifyObj.put("status", NCMComplianceRunningStatus.COMPLETE.toString());
                        NCMComplianceGUIUpdater.getInstance().scheduleGuiUpdate(NCMComplianceGUIUpdater.Type.COMPLIANCE,
                                () -> NCMPushNotificationUtil.getInstance().alertInstantlyForAllUsers(
                                        "ncmComplianceCheckLiveUpdate", guiNotifyObj));
                    }
                }
            }
        } finally {
            // Runs on every exit, including the early return on stop, so remediation is never left
            // paused.
            NCMComplianceBulkRemediate.getInstance().resumeRemediation();
        }
        return isCompliant;
    }

    /**
     * Checks one rule against one resource with no policy and no remediation. With empty config
     * content, a basic rule is checked against the latest running config.
     */
    public NCMComplianceCheckResult runAdhoc(Long resourceId, NCMComplianceRule rule, NCMComplianceAuditParams auditParams, Long loginId) throws Exception {
        return runAdhoc(resourceId, rule, "", auditParams, loginId);
    }

    /**
     * A null policy makes runCheck use the given content for basic rules, and remediation is
     * always off.
     */
    public NCMComplianceCheckResult runAdhoc(Long resourceId, NCMComplianceRule rule, String configContent,
                                             NCMComplianceAuditParams auditParams, Long loginId) throws Exception {
        return runCheck(null, resourceId, rule, configContent, false, auditParams, loginId);
    }

    /**
     * Checks every resource against every rule for one policy on a dedicated pool, keeping at most
     * maxPendingTasks resource tasks outstanding. The calling thread submits tasks, drains
     * completions through the completion service, buffers and persists results, and tops up
     * submissions after each completion. After a stop nothing more is persisted. Otherwise the
     * buffer is flushed and resource statuses are recomputed. Returns the results that were
     * persisted.
     */
    private ArrayList<NCMComplianceCheckResult> runCheckParallel(
            NCMCompliancePolicy policy,
            ArrayList<Long> resourceIds,
            ArrayList<Long> ruleIds,
            boolean isRemediate,
            Long loginId,
            HashMap<Long, Long> policyNotApplicableData,
            NCMComplianceAuditParams auditParams,
            boolean checkPolicyCreatorAccess,
            NCMComplianceExecutionContext executionContext
    ) throws Exception {
        Long policyId = policy.getPolicyId();
        // Example: 8 processors give 5 threads, and 2 processors give 2.
        int maxThreads = Math.min(5, Runtime.getRuntime().availableProcessors());
        // Registered so that stopComplianceCheck can shut the pool down, which interrupts the
        // running resource tasks.
        ThreadPoolExecutor executor = createPolicyResourceExecutor(policyId, maxThreads, resourceIds.size());
        if (executionContext != null) {
            executionContext.setResourceExecutor(executor);
        }

        CompletionService<ArrayList<NCMComplianceCheckResult>> ecs =
                new ExecutorCompletionService<>(executor);

        // An empty list means remediation is not narrowed per resource; the resource task applies
        // this.
        ArrayList<Long> policyRemediationAllowedResources = NCMCompliancePolicyUtil.getInstance().getAutoRemDevices(policyId, loginId);

        ArrayList<NCMComplianceRule> allRules = NCMComplianceRuleDao.getInstance().get(NCMCommonUtil.getAsLongArr(ruleIds));

        // Maps ruleId to the resources allowed by that rule's platform filter; rules without a
        // filter have no entry.
        HashMap<Long, ArrayList<Long>> resourcesFilteredByRulePlatform = getResourcesFilteredByRulePlatform(allRules, loginId);
        ArrayList<NCMComplianceCheckResult> finalResults = new ArrayList<>();
        ArrayList<NCMComplianceCheckResult> buffer = new ArrayList<>(RESULT_FLUSH_SIZE);

        int totalSubmitted = 0;
        int completedTasks = 0;
        Iterator<Long> resourceIterator = resourceIds.iterator();
        // Equals the pool's queue capacity whenever there is at least one resource, which runCheck
        // guarantees. Outstanding tasks therefore always fit in the queue, even before any thread
        // takes one. Example: 5 threads with 3 resources give max(5, 3) = 5; with 40 resources
        // they give max(5, 10) = 10.
        int maxPendingTasks = Math.max(maxThreads, Math.min(resourceIds.size(), maxThreads * RESOURCE_TASK_QUEUE_MULTIPLIER));

        try {
            // Old result rows for unmapped data are deleted first, except for Backup runs;
            // operationType comes from this builder instance.
            if(!operationType.equals("Backup")) {
                DataAccess.delete("NCMCompliancePolicyResult", NCMComplianceUtil.getUnmappedDataRemovalCriForPolicy(policyId));
            }

            // Initial fill, up to maxPendingTasks tasks.
            totalSubmitted += submitResourceTasks(ecs, executionContext, policy, policyId, resourceIterator, allRules,
                    checkPolicyCreatorAccess, policyRemediationAllowedResources, isRemediate, loginId,
                    policyNotApplicableData, resourcesFilteredByRulePlatform, auditParams, maxPendingTasks,
                    totalSubmitted, completedTasks);

            long lastTaskCompletionTimeNanos = System.nanoTime();
            // Ends once every submitted task has been drained. The top-ups after each completion
            // keep totalSubmitted growing until the resources run out.
            while (completedTasks < totalSubmitted) {
                // Checked on every pass, which is at most one poll interval apart.
                if (!isExecutionActive(executionContext)) {
                    LOGGER.log(Level.INFO, "Drain loop aborted for policyId: {0}, stop requested. Processed {1}/{2} tasks.",
                            new Object[]{policyId, completedTasks, totalSubmitted});
                    executor.shutdownNow();
                    break;
                }
                // Waits at most 3 seconds, so stops and stalls are noticed even when no task
                // completes.
                Future<ArrayList<NCMComplianceCheckResult>> future = ecs.poll(COMPLIANCE_TASK_POLL_INTERVAL_SECONDS, TimeUnit.SECONDS);

                if (future == null) {
                    // The stall is measured from the last completion or from the start of the
                    // drain. For example, 300 seconds of empty polls (about 100 of them) ends the
                    // drain. The run still counts as active, so the buffered results are persisted
                    // below.
                    long stalledSeconds = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - lastTaskCompletionTimeNanos);
                    if (stalledSeconds >= COMPLIANCE_TASK_STALL_TIMEOUT_SECONDS) {
                        LOGGER.log(Level.WARNING,
                                "Timed out ({0}s) waiting for a compliance task to complete for policyId: {1}. "
                                        + "Processed {2}/{3} tasks. Aborting drain to unblock the executor thread.",
                                new Object[]{COMPLIANCE_TASK_STALL_TIMEOUT_SECONDS, policyId, completedTasks, totalSubmitted});
                        executor.shutdownNow();
                        break;
                    }
                    continue;
                }

                // Counted before get, so a failed or cancelled task still frees a pending slot.
                completedTasks++;
                lastTaskCompletionTimeNanos = System.nanoTime();
                try {
                    // Doesn't block, because the completion service only returns finished futures.
                    ArrayList<NCMComplianceCheckResult> resourceResults = future.get();
                    if (resourceResults != null && !resourceResults.isEmpty()) {
                        buffer.addAll(resourceResults);
                        // Example: a buffer at 990 plus 15 new results reaches 1005, and all 1005
                        // are flushed. Once the run is stopped, flushing is skipped, so a stopped
                        // run persists nothing more.
                        if (isExecutionActive(executionContext) && buffer.size() >= RESULT_FLUSH_SIZE) {
                            flushResultsBuffer(policyId, buffer, finalResults);
                        }
                    }
                } catch (CancellationException e) {
                    LOGGER.log(Level.INFO, "A compliance check task was cancelled for policyId: {0}", policyId);
                } catch (ExecutionException e) {
                    LOGGER.log(Level.SEVERE, "A compliance check task failed for policyId: {0}", new Object[]{policyId, e.getCause()});
                }

                // The completion freed a slot, so as many resources are submitted as the room
                // allows.
                int submittedNow = submitResourceTasks(ecs, executionContext, policy, policyId, resourceIterator, allRules,
                        checkPolicyCreatorAccess, policyRemediationAllowedResources, isRemediate, loginId,
                        policyNotApplicableData, resourcesFilteredByRulePlatform, auditParams, maxPendingTasks,
                        totalSubmitted, completedTasks);
                totalSubmitted += submittedNow;

                // Nothing could be submitted although there is room and resources remain: abort the drain
                if (submittedNow == 0 && isExecutionActive(executionContext) && resourceIterator.hasNext()) {
                    // With room available, a zero count means submitResourceCheckTask refused the
                    // resource. Example: maxPendingTasks 10, 10 submitted and 4 completed leave 6
                    // pending, which is below 10, so the drain ends.
                    if ((totalSubmitted - completedTasks) < maxPendingTasks) {
                        executor.shutdownNow();
                        break;
                    }
                }
            }


            // A drain ended by a stall or a refusal still counts as active, so its partial results
            // are persisted and statuses recomputed for all of the policy's resources.
            if (isExecutionActive(executionContext)) {
                if (!buffer.isEmpty()) {
                    flushResultsBuffer(policyId, buffer, finalResults);
                }
                // Policy status, then compliance status (read from the policy statuses), are recomputed
                // once per distinct resource after all results are persisted.
                ArrayList<Long> distinctResourceIds = new ArrayList<>(new HashSet<>(resourceIds));
                NCMComplianceResultDao.getInstance().updateResourcePolicyStatus(policyId, distinctResourceIds);
                NCMComplianceResultDao.getInstance().updateResourceComplianceStatus(distinctResourceIds);
            } else {
                LOGGER.log(Level.INFO, "Compliance check was stopped for policyId: {0}, skipping persist of buffered results.",
                        policyId);
                buffer.clear();
            }
            // When stopped, this holds only the batches flushed before the stop.
            return finalResults;
        } finally {
            // shutdown does nothing more after shutdownNow; otherwise it lets the drained pool end
            // its threads. Unregistering the pool keeps later stop calls from shutting down an
            // executor that has finished.
            executor.shutdown();
            if (executionContext != null) {
                executionContext.setResourceExecutor(null);
            }
            LOGGER.log(Level.INFO, "Compliance resource executor released for policyId: {0}", policyId);
        }
    }

    /**
     * A null context, as from the public runCheck, always counts as active.
     */
    private boolean isExecutionActive(NCMComplianceExecutionContext executionContext) {
        return executionContext == null || !executionContext.isStopRequested();
    }

    /**
     * Submits resources in iterator order while the run is active, resources remain and fewer than
     * maxPendingTasks tasks are outstanding, and returns how many it submitted. totalSubmitted and
     * completedTasks are the caller's counts from before this call. Example: maxPendingTasks 10,
     * 10 submitted and 3 completed leave room for 3.
     */
    private int submitResourceTasks(
            CompletionService<ArrayList<NCMComplianceCheckResult>> completionService,
            NCMComplianceExecutionContext executionContext,
            NCMCompliancePolicy policy,
            Long policyId,
            Iterator<Long> resourceIterator,
            ArrayList<NCMComplianceRule> allRules,
            boolean checkPolicyCreatorAccess,
            ArrayList<Long> policyRemediationAllowedResources,
            boolean isRemediate,
            Long loginId,
            HashMap<Long, Long> policyNotApplicableData,
            HashMap<Long, ArrayList<Long>> resourcesFilteredByRulePlatform,
            NCMComplianceAuditParams auditParams,
            int maxPendingTasks,
            int totalSubmitted,
            int completedTasks
    ) {
        int submittedNow = 0;
        while (isExecutionActive(executionContext)
                && resourceIterator.hasNext()
                && (totalSubmitted - completedTasks + submittedNow) < maxPendingTasks) {
            // Stops at the first refusal, which comes from a stop or from the pool refusing the
            // task.
            if (!submitResourceCheckTask(completionService, executionContext, policy, policyId, resourceIterator.next(),
                    allRules, checkPolicyCreatorAccess, policyRemediationAllowedResources, isRemediate, loginId,
                    policyNotApplicableData, resourcesFilteredByRulePlatform, auditParams)) {
                break;
            }
            submittedNow++;
        }
        return submittedNow;
    }

    /**
     * Persists the batch for the policy, keeps it in the returned list, then empties the buffer
     * for reuse.
     */
    private void flushResultsBuffer(Long policyId,
                                    ArrayList<NCMComplianceCheckResult> buffer,
                                    ArrayList<NCMComplianceCheckResult> finalResults) {
        NCMComplianceResultDao.getInstance().persistPolicyData(policyId, buffer);
        finalResults.addAll(buffer);
        buffer.clear();
    }

    private ThreadPoolExecutor createPolicyResourceExecutor(Long policyId, int maxThreads, int resourceCount) {
        // Matches maxPendingTasks for any resource count of at least 1. Example: 5 threads and 12
        // resources give max(5, min(12, 10)) = 10. The threads are named after the policy.
        int queueCapacity = Math.max(maxThreads, Math.min(Math.max(resourceCount, 1), maxThreads * RESOURCE_TASK_QUEUE_MULTIPLIER));
        return new ThreadPoolExecutor(
                maxThreads,
                maxThreads,
                0L,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(queueCapacity),
                createComplianceThreadFactory("NCMCompliancePolicy-" + policyId),
                new ThreadPoolExecutor.AbortPolicy()
        );
    }

    /**
     * Queues one task that checks one resource against all of the policy's rules and returns its
     * results. Returns false, without queuing anything, if the run is stopped or the pool refuses
     * the task because it is shut down or full.
     */
    private boolean submitResourceCheckTask(
            CompletionService<ArrayList<NCMComplianceCheckResult>> completionService,
            NCMComplianceExecutionContext executionContext,
            NCMCompliancePolicy policy,
            Long policyId,
            Long resourceId,
            ArrayList<NCMComplianceRule> allRules,
            boolean checkPolicyCreatorAccess,
            ArrayList<Long> policyRemediationAllowedResources,
            boolean isRemediate,
            Long loginId,
            HashMap<Long, Long> policyNotApplicableData,
            HashMap<Long, ArrayList<Long>> resourcesFilteredByRulePlatform,
            NCMComplianceAuditParams auditParams
    ) {
        if (executionContext != null && executionContext.isStopRequested()) {
            LOGGER.log(Level.INFO, "Compliance check stopped for policyId: {0} before submitting resourceId: {1}",
                    new Object[]{policyId, resourceId});
            return false;
        }
        try {
            completionService.submit(() -> {
            ArrayList<NCMComplianceCheckResult> results = new ArrayList<>();

            // Checked again when a pool thread picks the task up. A stopped task returns an empty
            // result list without touching the device's status.
            if (Thread.currentThread().isInterrupted() || (executionContext != null && executionContext.isStopRequested())) {
                LOGGER.log(Level.INFO, "Compliance check task interrupted for policyId: {0}, resourceId: {1}",
                        new Object[]{policyId, resourceId});
                return results;
            }
            try {
                // The resource is skipped entirely, with no results, when the policy id is missing
                // from the list the DAO returns for this resource.
                if (checkPolicyCreatorAccess) {
                    if(!NCMCompliancePolicyDao.getInstance().getPolicyIdsForResourceAccessCheckedForCreatedLogin(resourceId).contains(policyId)) {
                        LOGGER.log(Level.SEVERE, "Skipping compliance check for policy: {0} and resource: {1} as the policy is created by a user who does not have access to the resource", new Object[]{policyId, resourceId});
                        return results;
                    }
                }

                // With no auto-remediation list, the request flag applies to every resource;
                // otherwise only the listed resources remediate. Example: with the list [10],
                // resource 11 gets no remediation, and with an empty list the flag stays as
                // requested.
                boolean isPolicyRemediationEnabled = isRemediate;
                if (isRemediate && !policyRemediationAllowedResources.isEmpty()) {
                    isPolicyRemediationEnabled = policyRemediationAllowedResources.contains(resourceId);
                }

                LOGGER.log(Level.INFO, "Setting inprogress status for compliance check for resource: {0}",resourceId);
                DeviceMgmtUtils.getInstance().setInprogressStatusForOperation(new Long[]{resourceId}, NCMCommonUtil.getUserNameByLoginId(loginId), "ComplianceCheck");
                for (NCMComplianceRule rule : allRules) {
                    // Checked before each rule, so a stop ends the resource between rules. The
                    // results so far are returned, but a stopped drain no longer persists them.
                    if (Thread.currentThread().isInterrupted() || (executionContext != null && executionContext.isStopRequested())) {
                        LOGGER.log(Level.INFO, "Stopping rule execution for policyId: {0}, resourceId: {1}",
                                new Object[]{policyId, resourceId});
                        return results;
                    }
                    if (skipCheck(policy, policyNotApplicableData, resourcesFilteredByRulePlatform, resourceId, results, rule)) {
                        continue;
                    }
                    try {
                        NCMComplianceCheckResult result = runCheck(policy, resourceId, rule, "", isPolicyRemediationEnabled, auditParams, loginId);
                        results.add(result);
                    } catch (Exception e) {
                        // A failing rule becomes an error result instead of aborting the remaining
                        // rules for this resource.
                        results.add(getComplianceCheckResult(resourceId, rule, e));
                        LOGGER.log(Level.SEVERE, "Error while running compliance check for resource: " + resourceId + " and rule: " + rule.getRuleId(), e);
                    }
                }
            } catch (Exception e) {
                // An error outside a single rule ends this resource's checks, and its results so
                // far are still returned.
                LOGGER.log(Level.SEVERE, "Error while running compliance check for resource: " + resourceId, e);
            } finally {
                // Runs on every path that entered the try, including the creator-access skip, so
                // the device's operation status is set back from in-progress. The one-second pause
                // comes before that reset.
                LOGGER.log(Level.INFO, "Setting complete status for compliance check for resource: {0}", resourceId);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // A stop interrupts the pause; the status is still set back below.
                    Thread.currentThread().interrupt();
                }
                DeviceMgmtUtils.getInstance().setInprogressStatus(new Long[]{resourceId}, "ComplianceCheck", "SUCCESS", NCMCommonUtil.getUserNameByLoginId(loginId), 60000);
            }

            return results;
            });
            return true;
        } catch (RejectedExecutionException e) {
            LOGGER.log(
                    Level.WARNING,
                    "Resource executor queue is full for policyId: {0}. Remaining resources will not be submitted until space is available.",
                    policyId
            );
            return false;
        }
    }

    /**
     * Decides whether a rule is skipped for this resource. The not-applicable map goes from ruleId
     * to resourceId, so a rule is skipped only for the one recorded resource: with {42 → 10}, rule
     * 42 is skipped on 10 but runs on 11. Not-applicable and disabled rules leave no result. A
     * platform-filter mismatch adds a NOT_REQUIRED result to the given list, so the resource still
     * shows an outcome for that rule.
     */
    private boolean skipCheck(NCMCompliancePolicy policy, HashMap<Long, Long> policyNotApplicableData, HashMap<Long, ArrayList<Long>> resourcesFilteredByRulePlatform, Long resourceId, ArrayList<NCMComplianceCheckResult> results, NCMComplianceRule rule) {
        if (NCMCommonUtil.isNotNullOrEmpty(policyNotApplicableData)
                && policyNotApplicableData.containsKey(rule.getRuleId())
                && policyNotApplicableData.get(rule.getRuleId()).equals(resourceId)) {
            LOGGER.log(Level.SEVERE, "Skipping compliance check for policy: {0} and rule: {1} for resource: {2} as it has marked not applicable", new Object[]{policy.getPolicyId(), rule.getRuleId(), resourceId});
            return true;
        }
        if (rule.isDisabled()) {
            return true;
        }
        // Only rules with a filter entry are restricted; rules without one run on every resource.
        if (resourcesFilteredByRulePlatform.containsKey(rule.getRuleId()) && !resourcesFilteredByRulePlatform.get(rule.getRuleId()).contains(resourceId)) {
            LOGGER.log(Level.SEVERE, "Skipping compliance check for policy: {0} and rule: {1} for resource: {2} as it is not applicable for the resource, filtered by rule platform", new Object[]{policy.getPolicyId(), rule.getRuleId(), resourceId});
            HashMap<String, String> infoMsg = new HashMap<String, String>();
            infoMsg.put("message", NmsUtil.GetString("ncm.complianceiq.result.rule_platform_filter.msg"));
            infoMsg.put("rulePlatformFilter", "true");
            NCMComplianceFlowResult flowResult = new NCMComplianceFlowResult(infoMsg);
            flowResult.setFinalResult(NCMComplianceResult.NOT_REQUIRED);
            results.add(new NCMComplianceCheckResult(resourceId, rule.getRuleId(), new JSONObject(), flowResult));
            return true;
        }
        return false;
    }

    /**
     * Builds the result for a rule whose check threw, with id -1L and null variables. Command
     * execution failures get the command-template message; any other exception gives a null rule
     * result.
     */
    private static NCMComplianceCheckResult getComplianceCheckResult(Long resourceId, NCMComplianceRule rule, Exception e) {
        NCMComplianceRuleResult ruleResult = null;
        if (e instanceof NCMCommandExecutorException) {
            HashMap<String, String> infoMsg = new HashMap<String, String>();
            infoMsg.put("message", "Error in executing command in device, please test the command template");
            ruleResult = new NCMComplianceFlowResult(infoMsg);
        }
        return new NCMComplianceCheckResult(-1L, resourceId, rule.getRuleId(), null, ruleResult);
    }

    /**
     * Checks one rule on one resource. Flow rules run through a flow executor against the device,
     * and other rules go to the basic checker against configuration text. Flow execution errors
     * become a result carrying a message instead of an exception.
     */
    private NCMComplianceCheckResult runCheck(NCMCompliancePolicy policy, Long resourceId,
                                              NCMComplianceRule rule, String configContent, boolean isRemediate,
                                              NCMComplianceAuditParams auditParams, Long loginId) {
        if (rule.getRuleType() == NCMComplianceRuleType.FLOW) {

            if (rule instanceof NCMComplianceFlowRule) {
                NCMComplianceFlowRule flowRule = (NCMComplianceFlowRule) rule;
                // Manual-review flow rules are not executed; they return a message result with no
                // variables.
                if (flowRule.isManualReviewRequired()) {
                    HashMap<String, String> infoMsg = new HashMap<String, String>();
                    infoMsg.put("message", NmsUtil.GetString("ncm.complianceiq.manual_review.autoupdate.msg"));
                    NCMComplianceFlowResult flowResult = new NCMComplianceFlowResult(infoMsg);
                    return new NCMComplianceCheckResult(resourceId, rule.getRuleId(), null, flowResult);
                }
            }

            NCMCommandExecutor commandExecutor = NCMCommandExecutorFactory.create(resourceId);
            NCMFlowExecutor executor = new NCMFlowExecutor(resourceId, commandExecutor, auditParams, loginId);
            executor.setConfigContent(configContent);
            NCMComplianceFlowRule ruleModel = (NCMComplianceFlowRule) rule;
            NCMComplianceFlowResult flowResult;
            try {
                // Executed on a copy built from the rule's JSON, because all resource tasks of the
                // policy share the same rule objects while running in parallel.
                NCMComplianceFlowRule ruleModelClone = new NCMComplianceFlowRule(ruleModel.toJSON());
                flowResult = executor.execute(ruleModelClone, isRemediate);
            } catch (Exception e) {
                HashMap<String, String> infoMsg = getInfoMsgBasedOnException(e);
                flowResult = new NCMComplianceFlowResult(infoMsg);
            }
            // The result carries the rule variables as key/value JSON.
            return new NCMComplianceCheckResult(resourceId, rule.getRuleId(), NCMComplianceUtil.getAsJsonObj(NCMComplianceRuleUtil.getKeyValue(ruleModel.getRuleVariables())), flowResult);
        } else {
            NCMComplianceBasicRuleChecker checker = new NCMComplianceBasicRuleChecker();
            String configContentToUse = configContent;
            // The policy's config type overrides the passed content: RUNNING or STARTUP loads the
            // resource's latest config of that kind. With no policy (ad hoc) or another type, the
            // given content is kept. Example: an ad hoc call with "" falls back below to the
            // latest running config.
            if (NCMCommonUtil.isNotNullOrEmpty(policy)) {
                if (NCMCommonUtil.isNotNullOrEmpty(policy.getConfigType())) {
                    if (policy.getConfigType() == NCMConfigType.RUNNING) {
                        configContentToUse = NCMResourceUtil.getInstance().getLatestRunningConfig(resourceId);
                    } else if (policy.getConfigType() == NCMConfigType.STARTUP) {
                        configContentToUse = NCMResourceUtil.getInstance().getLatestStartupConfig(resourceId);
                    }
                }
            }
            if (NCMCommonUtil.isNullOrEmpty(configContentToUse)) {
                configContentToUse = NCMResourceUtil.getInstance().getLatestRunningConfig(resourceId); //fallback
            }

            NCMBasicRuleResult ruleResult = checker.check(resourceId, (NCMComplianceBasicRule) rule, configContentToUse, isRemediate, loginId);
            return new NCMComplianceCheckResult(resourceId, rule.getRuleId(), null, ruleResult);
        }
    }


    /**
     * Maps flow-execution failures to a user message. The three device, block and flow exception
     * types pass their own message, and command failures get a fixed hint. Anything else is logged
     * and gets a generic message.
     */
    private static HashMap<String, String> getInfoMsgBasedOnException(Exception e) {
        String message = "Unknown error occurred while running compliance check";
        if (e instanceof NCMCommandExecutorException) {
            message = "Error in executing command in device, please test the command template";
        } else if (e instanceof NCMComplianceDeviceDataException || e instanceof NCMComplianceBlockFinderException || e instanceof NCMFlowItemException) {
            message = e.getMessage();
        } else {
            LOGGER.log(Level.SEVERE, "Error while running compliance check", e);
        }
        HashMap<String, String> infoMsg = new HashMap<String, String>();
        infoMsg.put("message", message);
        return infoMsg;
    }

    /**
     * Narrows the requested ids to those associated with the policy, looked up with the login's
     * resources; when none are requested, all associated ones are used. Example: requested [10,
     * 11, 12] with associated [11, 12, 13] gives [11, 12]. An empty outcome throws error code 1,
     * which runCheck skips.
     */
    private ArrayList<Long> getAssociatedResources(NCMCompliancePolicy policy, ArrayList<Long> resourceIds, ArrayList<Long> userResources) throws NCMCompliancePolicyException {
        ArrayList<Long> result;
        ArrayList<Long> completeAssociatedResourceIds =
                NCMResourceFilter.getInstance().getAssociatedResourcesForPolicy(policy.getPolicyId(), userResources);
        if (NCMCommonUtil.isNullOrEmpty(resourceIds)) {
            result =  new ArrayList<Long>(completeAssociatedResourceIds);
        } else {
            result = new ArrayList<Long>(resourceIds);
            result.retainAll(completeAssociatedResourceIds);
        }
        if (NCMCommonUtil.isNullOrEmpty(result)) {
            throw new NCMCompliancePolicyException(1, policy.getPolicyId());
        }
        return result;
    }

    /**
     * Only flow rules whose platform has a non-empty filter id get an entry, holding the resources
     * the filter returns for the login. skipCheck restricts just those rules.
     */
    private HashMap<Long, ArrayList<Long>> getResourcesFilteredByRulePlatform(ArrayList<NCMComplianceRule> rules, Long loginId) {
        HashMap<Long, ArrayList<Long>> resourceMap = new HashMap<Long, ArrayList<Long>>();
        for (NCMComplianceRule rule : rules) {
            if (rule.getRuleType() == NCMComplianceRuleType.FLOW) {
                NCMComplianceFlowRule flowRule = (NCMComplianceFlowRule) rule;
                if (!NCMComplianceRuleUtil.isEmpty(flowRule.getRulePlatform())
                        && !NCMComplianceRuleUtil.isEmpty(flowRule.getRulePlatform().getFilterId())) {
                    Long filterId = flowRule.getRulePlatform().getFilterId();

                    if (NCMCommonUtil.isNotNullOrEmpty(filterId)) {
                        Long[] filteredResources = NCMInventoryColumnMgr.getInstance().getResourcesForFilter(filterId, loginId);
                        resourceMap.put(rule.getRuleId(), NCMCommonUtil.getAsLongList(filteredResources));
                    }
                }
            }
        }
        return resourceMap;
    }

}
