/*
 * Shared base for the service tests that inserts test data straight through the mappers and gives
 * back the generated ids. The `unique` method builds names that do not collide between tests,
 * `newBiz`, `org` and `user` insert single rows, and `Tree` combines them into a fixed
 * organization tree under a fresh business. Subclasses build a `Tree` first, then call the
 * services on its ids.
 */
package com.syrizo.user.center;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.user.center.dal.entity.BusinessCustomer;
import com.syrizo.user.center.dal.entity.Organization;
import com.syrizo.user.center.dal.entity.User;
import com.syrizo.user.center.dal.mapper.BusinessCustomerMapper;
import com.syrizo.user.center.dal.mapper.OrganizationMapper;
import com.syrizo.user.center.dal.mapper.UserMapper;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Spring Boot tests on the MariaDB and Redis that .ci/run starts; every test makes its own
 * business, so runs do not meet each other's data.
 */
@SpringBootTest
public abstract class ServiceTestBase {

    /**
     * Static counter shared by all test instances in the JVM, so two names built in the same
     * millisecond still differ.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    @Autowired
    protected OrganizationMapper organizationMapper;
    @Autowired
    protected UserMapper userMapper;
    @Autowired
    protected BusinessCustomerMapper businessCustomerMapper;
    @Autowired
    protected JdbcTemplate jdbcTemplate;

    /**
     * Appends the last eight digits of the clock and the next counter value, e.g. at millis
     * ...0012345678 with counter 3, unique("biz") gives "biz12345678_3".
     */
    protected static String unique(String name) {
        return name + System.currentTimeMillis() % 100000000 + "_" + SEQ.incrementAndGet();
    }

    protected static PageDto firstPage(int pageSize) {
        PageDto pageDto = new PageDto();
        pageDto.setPageNum(1);
        pageDto.setPageSize(pageSize);
        return pageDto;
    }

    /**
     * Inserts a business with only a unique name set and reads the id that insertSelective filled
     * into the entity.
     */
    protected Long newBiz() {
        BusinessCustomer businessCustomer = new BusinessCustomer();
        businessCustomer.setName(unique("biz"));
        businessCustomerMapper.insertSelective(businessCustomer);
        return businessCustomer.getId();
    }

    /**
     * Both timestamps are set to now; pid 0 is what `Tree` uses for the root.
     */
    protected Long org(Long bizId, Long pid, String name, String symbol, Long creatorId, Long updatorId) {
        Organization organization = new Organization();
        organization.setBusinessCustomerId(bizId);
        organization.setPid(pid);
        organization.setName(name);
        organization.setSymbol(symbol);
        organization.setCreatorId(creatorId);
        organization.setUpdatorId(updatorId);
        organization.setCreateTime(new Date());
        organization.setUpdateTime(new Date());
        organizationMapper.insertSelective(organization);
        return organization.getId();
    }

    /**
     * Nickname is "nick" plus the name, and creator and updater are -1 because no user need exist
     * yet.
     */
    protected Long user(Long bizId, Long nodeId, String name) {
        User user = new User();
        user.setBusinessCustomerId(bizId);
        user.setNodeId(nodeId);
        user.setName(name);
        user.setNickName("nick" + name);
        user.setCreatorId(-1L);
        user.setUpdatorId(-1L);
        userMapper.insertSelective(user);
        return user.getId();
    }

    /**
     * R(1) - A(1) - A1(2) - A11(1), and R - B(2); (1) is an institution. Creator and updater are
     * two users at the root.
     */
    protected class Tree {
        /**
         * Field order matters: the root is inserted before the two users placed in it, and those
         * users exist before the child nodes record them as creator and updater; being an inner
         * class, each new Tree uses the enclosing test's mappers and gets its own business.
         */
        final Long biz = newBiz();
        final Long root = org(biz, 0L, unique("R"), "1", -1L, -1L);
        final Long creator = user(biz, root, unique("creator"));
        final Long updator = user(biz, root, unique("updator"));
        final Long a = org(biz, root, "A", "1", creator, updator);
        final Long a1 = org(biz, a, "A1", "2", creator, updator);
        final Long a11 = org(biz, a1, "A11", "1", creator, updator);
        final Long b = org(biz, root, "B", "2", creator, updator);
    }
}
