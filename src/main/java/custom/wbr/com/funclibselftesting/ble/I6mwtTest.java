package custom.wbr.com.funclibselftesting.ble;

/**
 * 6 MWT TEST INTERFACE
 */
public interface I6mwtTest {

    /**
     * start test
     */
    void start();

    /**
     * stop test
     */
    void stop();

    /**
     * save test result
     */
    void save();

}
