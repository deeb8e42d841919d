/* example.c - a small pthreads work queue; the source of example.trc. */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

#define NWORKERS 2
#define NITEMS 4

static pthread_mutex_t queue_lock;
static pthread_cond_t queue_cond;
static pthread_mutex_t stats_lock;
static pthread_rwlock_t config_lock;
static pthread_key_t buffer_key;

static int queue[NITEMS], head, tail, finished;
static int processed, batch_size = 1;

static void free_buffer(void *p)
{
    free(p);
}

static void wake_workers(void)
{
    pthread_cond_broadcast(&queue_cond);
}

static int read_config(void)
{
    int n;
    pthread_rwlock_rdlock(&config_lock);
    n = batch_size;
    pthread_rwlock_unlock(&config_lock);
    return n;
}

static void count_item(void)
{
    pthread_mutex_lock(&stats_lock);
    processed++;
    pthread_mutex_unlock(&stats_lock);
}

static void *worker(void *arg)
{
    char *buf = malloc(64);
    int item;

    pthread_setspecific(buffer_key, buf);
    for (;;) {
        pthread_mutex_lock(&queue_lock);
        while (head == tail && !finished)
            pthread_cond_wait(&queue_cond, &queue_lock);
        if (head == tail && finished) {
            pthread_mutex_unlock(&queue_lock);
            break;
        }
        item = queue[head++ % NITEMS];
        pthread_mutex_unlock(&queue_lock);
        read_config();
        snprintf(buf, 64, "item %d", item);
        count_item();
    }
    return arg;
}

static void report(void)
{
    pthread_mutex_lock(&stats_lock);
    printf("processed %d items\n", processed);
    sleep(1);                       /* holds stats_lock far too long */
    pthread_mutex_unlock(&stats_lock);
    pthread_mutex_unlock(&stats_lock);  /* bug: unlocks a mutex it no longer holds */
}

int main(void)
{
    pthread_t tids[NWORKERS];
    int i;

    pthread_mutex_init(&queue_lock, NULL);
    pthread_cond_init(&queue_cond, NULL);
    pthread_mutex_init(&stats_lock, NULL);
    pthread_rwlock_init(&config_lock, NULL);
    pthread_key_create(&buffer_key, free_buffer);
    for (i = 0; i < NWORKERS; i++)
        pthread_create(&tids[i], NULL, worker, NULL);

    for (i = 0; i < NITEMS; i++) {
        pthread_mutex_lock(&queue_lock);
        queue[tail++ % NITEMS] = i;
        pthread_cond_signal(&queue_cond);
        pthread_mutex_unlock(&queue_lock);
    }
    pthread_rwlock_wrlock(&config_lock);
    batch_size = 2;
    pthread_rwlock_unlock(&config_lock);
    pthread_mutex_lock(&queue_lock);
    finished = 1;
    wake_workers();
    pthread_mutex_unlock(&queue_lock);
    for (i = 0; i < NWORKERS; i++)
        pthread_join(tids[i], NULL);
    report();
    pthread_key_delete(buffer_key);
    return 0;
}
