#!/bin/sh
# example.sh - writes the trace records of a run of ../traces/example.c to standard output,
# a group at a time with a pause between groups (default 1 second; give another as $1).
# Run it from the tool, or start it by hand for Attach:  sh example.sh > /tmp/out.trc &
pause=${1:-1}
src=$(cd "$(dirname "$0")/../traces" && pwd)/example.c

# start-up: main creates the objects and two workers, which wait for work
cat <<EOF
@ 0 1 trace.create $$ "example" 2
@ 10 1 thread.create thread:1 "main" loc:$src:78:main
@ 20 1 name thread:1 "main"
@ 120 1 mutex.init mutex:1 "queue_lock" "normal" loc:$src:82:main
@ 150 1 cond.init cond:1 "queue_cond" loc:$src:83:main
@ 180 1 mutex.init mutex:2 "stats_lock" "normal" loc:$src:84:main
@ 210 1 rwlock.init rwlock:1 "config_lock" loc:$src:85:main
@ 240 1 key.create key:1 "buffer_key" "free_buffer" loc:$src:86:main
@ 260 1 name mutex:1 "queue lock"
@ 270 1 name mutex:2 "stats lock"
@ 280 1 name cond:1 "queue not empty"
@ 300 1 thread.create thread:2 "worker" loc:$src:88:main
@ 340 1 thread.create thread:3 "worker" loc:$src:88:main
@ 360 1 name thread:2 "worker 1"
@ 370 1 name thread:3 "worker 2"
@ 400 2 key.setspecific key:1 0x5581a2c0 loc:$src:50:worker
@ 420 2 mutex.lock mutex:1 loc:$src:52:worker
@ 440 2 cond.wait cond:1 mutex:1 loc:$src:54:worker
@ 460 3 key.setspecific key:1 0x5581a310 loc:$src:50:worker
@ 480 3 mutex.lock mutex:1 loc:$src:52:worker
@ 500 3 cond.wait cond:1 mutex:1 loc:$src:54:worker
EOF
sleep "$pause"
# items 0 and 1: main blocks on the queue lock that worker 1 holds (contention)
cat <<EOF
@ 1000000 1 mutex.lock mutex:1 loc:$src:91:main
@ 1000020 1 cond.signal cond:1 loc:$src:93:main
@ 1000040 1 mutex.unlock mutex:1 loc:$src:94:main
@ 1000060 2 cond.wakeup cond:1 mutex:1 loc:$src:54:worker
@ 1000070 1 mutex.lock mutex:1 loc:$src:91:main
@ 1000090 2 mutex.unlock mutex:1 loc:$src:60:worker
@ 1000100 1 mutex.locked mutex:1 loc:$src:91:main
@ 1000120 1 cond.signal cond:1 loc:$src:93:main
@ 1000140 1 mutex.unlock mutex:1 loc:$src:94:main
@ 1000160 2 rwlock.rdlock rwlock:1 loc:$src:32:read_config loc:$src:61:worker
@ 1000180 3 cond.wakeup cond:1 mutex:1 loc:$src:54:worker
@ 1000200 2 rwlock.unlock rwlock:1 loc:$src:34:read_config loc:$src:61:worker
@ 1000220 2 mutex.lock mutex:2 loc:$src:40:count_item loc:$src:63:worker
@ 1000230 3 mutex.unlock mutex:1 loc:$src:60:worker
@ 1000240 2 mutex.unlock mutex:2 loc:$src:42:count_item loc:$src:63:worker
@ 1000250 3 rwlock.rdlock rwlock:1 loc:$src:32:read_config loc:$src:61:worker
@ 1000260 2 mutex.lock mutex:1 loc:$src:52:worker
@ 1000270 2 cond.wait cond:1 mutex:1 loc:$src:54:worker
@ 1000280 3 rwlock.unlock rwlock:1 loc:$src:34:read_config loc:$src:61:worker
@ 1000290 3 mutex.lock mutex:2 loc:$src:40:count_item loc:$src:63:worker
@ 1000300 3 mutex.unlock mutex:2 loc:$src:42:count_item loc:$src:63:worker
@ 1000310 3 mutex.lock mutex:1 loc:$src:52:worker
@ 1000320 3 cond.wait cond:1 mutex:1 loc:$src:54:worker
EOF
sleep "$pause"
# items 2 and 3; worker 1 blocks on the read-write lock while main writes the configuration
cat <<EOF
@ 2000000 1 mutex.lock mutex:1 loc:$src:91:main
@ 2000020 1 cond.signal cond:1 loc:$src:93:main
@ 2000040 1 mutex.unlock mutex:1 loc:$src:94:main
@ 2000060 2 cond.wakeup cond:1 mutex:1 loc:$src:54:worker
@ 2000080 2 mutex.unlock mutex:1 loc:$src:60:worker
@ 2000100 1 mutex.lock mutex:1 loc:$src:91:main
@ 2000120 1 cond.signal cond:1 loc:$src:93:main
@ 2000140 1 mutex.unlock mutex:1 loc:$src:94:main
@ 2000160 3 cond.wakeup cond:1 mutex:1 loc:$src:54:worker
@ 2000180 3 mutex.unlock mutex:1 loc:$src:60:worker
@ 2000200 1 rwlock.wrlock rwlock:1 loc:$src:96:main
@ 2000210 2 rwlock.rdlock rwlock:1 loc:$src:32:read_config loc:$src:61:worker
@ 2000240 1 rwlock.unlock rwlock:1 loc:$src:98:main
@ 2000250 2 rwlock.locked rwlock:1 loc:$src:32:read_config loc:$src:61:worker
@ 2000260 2 rwlock.unlock rwlock:1 loc:$src:34:read_config loc:$src:61:worker
@ 2000270 3 rwlock.rdlock rwlock:1 loc:$src:32:read_config loc:$src:61:worker
@ 2000280 3 rwlock.unlock rwlock:1 loc:$src:34:read_config loc:$src:61:worker
@ 2000300 2 mutex.lock mutex:2 loc:$src:40:count_item loc:$src:63:worker
@ 2000320 2 mutex.unlock mutex:2 loc:$src:42:count_item loc:$src:63:worker
@ 2000330 3 mutex.lock mutex:2 loc:$src:40:count_item loc:$src:63:worker
@ 2000340 3 mutex.unlock mutex:2 loc:$src:42:count_item loc:$src:63:worker
@ 2000360 2 mutex.lock mutex:1 loc:$src:52:worker
@ 2000370 2 cond.wait cond:1 mutex:1 loc:$src:54:worker
@ 2000380 3 mutex.lock mutex:1 loc:$src:52:worker
@ 2000390 3 cond.wait cond:1 mutex:1 loc:$src:54:worker
EOF
sleep "$pause"
# shut-down: wake_workers broadcasts, the workers exit and main joins them
cat <<EOF
@ 3000000 1 mutex.lock mutex:1 loc:$src:99:main
@ 3000020 1 cond.broadcast cond:1 loc:$src:26:wake_workers loc:$src:101:main
@ 3000040 1 mutex.unlock mutex:1 loc:$src:102:main
@ 3000060 2 cond.wakeup cond:1 mutex:1 loc:$src:54:worker
@ 3000080 2 mutex.unlock mutex:1 loc:$src:56:worker
@ 3000090 3 cond.wakeup cond:1 mutex:1 loc:$src:54:worker
@ 3000100 1 thread.join thread:2 loc:$src:104:main
@ 3000110 3 mutex.unlock mutex:1 loc:$src:56:worker
@ 3000120 2 thread.exit thread:2 loc:$src:65:worker
@ 3000140 3 thread.exit thread:3 loc:$src:65:worker
@ 3000150 1 thread.join thread:3 loc:$src:104:main
EOF
sleep "$pause"
# report: main holds the stats lock for 1.5 seconds, then unlocks it twice
cat <<EOF
@ 3500000 1 mutex.lock mutex:2 loc:$src:70:report loc:$src:105:main
EOF
sleep "$pause"
cat <<EOF
@ 5000000 1 mutex.unlock mutex:2 loc:$src:73:report loc:$src:105:main
@ 5000100 1 mutex.unlock mutex:2 loc:$src:74:report loc:$src:105:main
@ 5000200 1 key.delete key:1 loc:$src:106:main
@ 5000300 1 trace.destroy 0
EOF
