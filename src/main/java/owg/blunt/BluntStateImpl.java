/*
 * Fixed-timestep game loop shared by states: each frame, run() advances simulated time in whole
 * ticks at the target rate, calls simulate() once per tick and frame() once, and computes interp
 * for drawing between ticks. Pipeline interrupts and state changes arrive as exceptions thrown
 * from inside the loop; after either one, frame timing is reset so the next run starts again from
 * the current time.
 */
package owg.blunt;

import owg.blunt.obj.BluntEntity;
import owg.blunt.util.RateMeasurement;
import owg.util.math.Clamp;
import owg.util.observables.DisposableImpl;

public abstract class BluntStateImpl<E extends BluntEngine> extends DisposableImpl implements BluntState {
    public final E engine;
    protected long simTime = -1;
    protected boolean simTimeOutdated = true;

    public final RateMeasurement sps = new RateMeasurement();
    public final RateMeasurement fps = new RateMeasurement();
    public float interp;

    public BluntStateImpl(E engine) {
        this.engine = engine;
        // The state disposes itself when the engine is disposed.
        engine.disposeListeners().add(this, d -> {
            this.dispose();
        });
    }

    public double getTargetSPS() {
        return engine.fps.get();
    }

    @Override
    public void run() {
        try {
            runGameLoop();
        } catch (PipelineInterruptException e) {
            pipelineInterrupted(e);
            engine.animator.resetFrameTime();
            resetSimTime();
        } catch (StateChangeException e) {
            try {
                changeState(e);
                engine.animator.resetFrameTime();
                resetSimTime();
            } catch (final Exception err) {
                System.err.println("An exception occurred as a result of the following state change:");
                e.printStackTrace();
                // The state change's trace is printed before the failure from handling it is
                // rethrown.
                throw err;
            }
        }
    }

    protected void runGameLoop() {
        double targetSPS = getTargetSPS();
        // Example: 60 ticks per second give 16,666,666 ns; the max keeps a tick at least 1 ns for
        // huge or negative rates.
        long tickTime = Math.max(1, (long) (1e9 / targetSPS));
        long frameTime = System.nanoTime();
        if (simTimeOutdated) {
            // After a reset, simulated time starts one tick ahead of now and exactly one tick is
            // simulated.
            simTime = frameTime + tickTime;
            simTimeOutdated = false;
            simulate();
            sps.increment(simTime);
        } else {
            // Ensure time doesn't go back more than 5 times the simulation
            // time
            long minTime = frameTime - tickTime * 5;
            // After a long stall, the clamp limits catching up to about five ticks instead of
            // replaying the whole gap.
            if (simTime < minTime) {
                simTime = minTime;
            }
            long dt = frameTime - simTime;
            // Example: a 16 ms tick with dt 40 runs two ticks (dt 24, then 8) and stops; dt 5 is
            // below half a tick and runs none.
            if (dt > tickTime / 2) {
                do {
                    dt -= tickTime;
                    simTime += tickTime;
                    simulate();
                    sps.increment(simTime);
                } while (dt > tickTime);
            }
        }
        double targetFPS = engine.fps.get();
        // interp is the fraction of the current tick already elapsed, clamped to 0..1, used only
        // when frames may outpace ticks; with the default rates, where fps equals sps, it stays 1.
        if (targetFPS <= 0 || targetFPS > targetSPS) {
            interp = Clamp.clamp((float) (frameTime - simTime) / tickTime, 0, 1);
        } else {
            interp = 1;
        }
        frame();
        fps.increment(frameTime);
    }

    public void resetSimTime() {
        simTimeOutdated = true;
    }

    public void simulate() {
        engine.in.run();
        runSimulationStages();
    }

    protected abstract void runSimulationStages();

    public void frame() {
        runFrameStages();
    }

    protected abstract void runFrameStages();

    protected void pipelineInterrupted(PipelineInterruptException e) {
        System.out.println("Pipeline interrupted: " + e.getMessage());
        // A rerun calls run() again at once within the same frame.
        if (e.rerun) {
            run();
        }
    }

    protected void changeState(StateChangeException e) {
        System.out.println("State changing: " + e.getMessage());
        // The old state is disposed before the new one is set, so its dispose runs before the
        // engine uninstalls it and installs the replacement.
        if (e.dispose) {
            this.dispose();
        }
        engine.state.set(e.newState);
    }

    public void register(BluntEntity instance) {
    }
}
