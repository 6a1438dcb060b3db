package es.qualefen.utils.thread;

/**
 * Class RWNode
 *
 * Auxiliary struct holding a thread, its reader/writer state
 * and its number of acquires
 */
class RWNode {
    static final int READER = 0;
    static final int WRITER = 1;
    Thread m_thread;
    int m_state;
    int m_nAcquires;

    /**
     * m_state is READER or WRITER, and acquires start at zero.
     */
    RWNode(Thread t, int st) {
        m_thread = t;
        m_state = st;
        m_nAcquires = 0;
    }
}
