// Stand-in for the school portal and the exercise server, which cannot be had here: one HTTPS
// server (port 443) for the host names of Constants.URL_BASE, the cities' portals,
// Constants.URL_BASE_EXERCICIO and Exercises.generateURL, with the certificate the app ships in
// its assets, and plain HTTP (port 80) for the question images. Every answer is computed from
// data.json and the request; answers posted to exercises are kept in memory.
'use strict';
const fs = require('fs'), http = require('http'), https = require('https'), crypto = require('crypto');
const file = (name) => fs.readFileSync(__dirname + '/' + name);
const data = JSON.parse(file('data.json'));
const PORTAL = 'app.school-portal.example', QUIZ = 'quiz.school-portal.example', EXERCICIOS = 'exercicios.example';
const portalTokens = new Map(), quizTokens = new Map();
const answers = new Map(data.alunos.map(a => [a.login, Object.assign({}, a.respostas)]));

function send(res, status, body) {
    res.writeHead(status, {'Content-Type': 'application/json; charset=utf-8'});
    res.end(JSON.stringify(body));
}

// The login arrives as the app sends it (spaces as '+', form-decoded), the password in Base64.
function signIn(form) {
    const login = (form.get('login') || '').toUpperCase();
    const password = Buffer.from(form.get('password') || '', 'base64').toString('utf8');
    return data.alunos.find(a => a.login === login && a.senha === password);
}

function issue(tokens, aluno) {
    const token = crypto.randomBytes(16).toString('hex');
    tokens.set(token, aluno);
    return token;
}

function bearer(req, tokens) {
    const m = /^Bearer (.+)$/.exec(req.headers.authorization || '');
    return m ? tokens.get(m[1]) : undefined;
}

function cidadeDe(aluno) {
    return data.cidades.find(c => c.id === aluno.cidade);
}

function portal(req, res, host, route, query, form) {
    if (route === 'cidades' && req.method === 'GET') {
        return send(res, 200, data.cidades.map(c => ({id: c.codigo, label: c.nome, content: c.url})));
    }
    if (route === 'login' && req.method === 'POST') {
        const aluno = signIn(form);
        // The central portal signs in every student, a city's portal only its own.
        if (!aluno || (host !== PORTAL && new URL(cidadeDe(aluno).url).host !== host)) {
            return send(res, 401, {erro: 'Login ou senha incorretos'});
        }
        const lista = [
            {key: 'nome_0', label: 'Nome', content: aluno.nome},
            {key: 'nome_1', label: 'Nome Mãe', content: aluno.mae},
            {key: 'nome_2', label: 'Nome Pai', content: aluno.pai},
            {key: 'nome_3', label: 'Nome Responsável', content: String(aluno.responsavel)}
        ].concat(aluno.ficha);
        return send(res, 200, {id: aluno.id, name: aluno.nome, token: issue(portalTokens, aluno), nameMother: aluno.mae,
            nameFather: aluno.pai, department: aluno.nascimento, pis: aluno.nis, lista: lista});
    }
    const aluno = bearer(req, portalTokens);
    if (!aluno) return send(res, 401, {erro: 'Token inválido'});
    const cidade = cidadeDe(aluno);
    switch (route) {
        case 'escola':
            return send(res, 200, Object.assign({cidade: cidade.nome, estado: cidade.estado,
                prefeitura: cidade.prefeitura, secretaria: cidade.secretaria}, aluno.escola));
        case 'foto':
            return send(res, 200, {cover: aluno.foto});
        case 'notas': {
            const turma = query.get('turma_id'), matricula = query.get('matricula_id');
            const escolhida = turma === null ? aluno.matriculas[0]
                : aluno.matriculas.find(m => m.turma.split('-')[0] === turma && m.valor === matricula);
            if (!escolhida) return send(res, 200, []);
            const notas = escolhida.notas.map(n => Object.assign({}, n));
            notas[0].dadosEscolas = aluno.matriculas.map(m => ({school: m.escola, name: m.turma, value: m.valor}));
            return send(res, 200, notas);
        }
        case 'aulas':
            return send(res, 200, aluno.aulas.filter(a => a.data.substring(5, 7) === query.get('mes'))
                .map(a => ({label: a.label, key: a.key, content: a.content,
                    dtFact: a.data.split('-').reverse().join('/')})));
        case 'ocorrencias':
            return send(res, 200, aluno.ocorrencias);
    }
    send(res, 404, {erro: 'Não encontrado'});
}

// An exercise's deadline has passed from the first moment of its end date on, as the app reads it.
function expired(exercicio) {
    const now = new Date();
    const today = [now.getFullYear(), now.getMonth() + 1, now.getDate()].map(n => String(n).padStart(2, '0')).join('-');
    return exercicio.data_fim.substring(0, 10) <= today;
}

function score(exercicio, resposta) {
    const certos = exercicio.questoes.filter((q, i) => resposta[i] === String(q.gabarito)).length;
    return [{id: exercicio.id, titulo: resposta, certos: certos, erros: exercicio.questoes.length - certos}];
}

function exercicios(req, res, route, form) {
    const aluno = bearer(req, quizTokens);
    const m = /^([^/]+)\/aluno\/atividade(?:\/(respondida|nao-feita|\d+))?(\/resposta)?$/.exec(route);
    if (!aluno) return send(res, 401, {erro: 'Token inválido'});
    if (!m || m[1] !== aluno.cidade) return send(res, 404, {erro: 'Não encontrado'});
    const feitas = answers.get(aluno.login);
    const daCidade = data.exercicios.filter(e => e.cidade === aluno.cidade);
    const resumo = (e) => ({id: e.id, titulo: e.titulo, descricao: e.descricao, data_inicio: e.data_inicio, data_fim: e.data_fim});
    if (m[2] === undefined) return send(res, 200, daCidade.filter(e => !feitas[e.id] && !expired(e)).map(resumo));
    if (m[2] === 'respondida') return send(res, 200, daCidade.filter(e => feitas[e.id]).map(resumo));
    if (m[2] === 'nao-feita') return send(res, 200, daCidade.filter(e => !feitas[e.id] && expired(e)).map(resumo));
    const exercicio = daCidade.find(e => String(e.id) === m[2]);
    if (!exercicio) return send(res, 404, {erro: 'Não encontrado'});
    if (!m[3]) {
        return send(res, 200, [Object.assign(resumo(exercicio), {questoes: exercicio.questoes.map(
            q => ({titulo: q.titulo, opcoes: q.opcoes, imagens: q.imagens}))})]);
    }
    if (req.method === 'GET') return send(res, 200, feitas[exercicio.id] ? score(exercicio, feitas[exercicio.id]) : []);
    const resposta = form.get('respostas') || '';
    if (expired(exercicio)) return send(res, 403, {erro: 'Prazo de entrega expirado'});
    if (!new RegExp('^\\d{' + exercicio.questoes.length + '}$').test(resposta)) {
        return send(res, 400, {erro: 'Uma resposta por questão'});
    }
    feitas[exercicio.id] = resposta;
    send(res, 200, score(exercicio, resposta));
}

function handle(req, res) {
    let body = '';
    req.on('data', chunk => body += chunk);
    req.on('end', () => {
        const host = (req.headers.host || '').split(':')[0];
        const url = new URL(req.url, 'https://' + host);
        const route = url.pathname.replace(/^\/api\//, '');
        const form = new URLSearchParams(body);
        console.log(req.method, host + url.pathname);
        if (host === QUIZ && route === 'login' && req.method === 'POST') {
            const aluno = signIn(form);
            return aluno ? send(res, 200, {token: issue(quizTokens, aluno)}) : send(res, 401, {erro: 'Login ou senha incorretos'});
        }
        if (host === EXERCICIOS) return exercicios(req, res, route, form);
        if (host.endsWith('.school-portal.example') && url.pathname.startsWith('/api/')) {
            return portal(req, res, host, route, url.searchParams, form);
        }
        send(res, 404, {erro: 'Não encontrado'});
    });
}

https.createServer({key: file('key.pem'), cert: file('cert.pem')}, handle).listen(443);
http.createServer((req, res) => {
    const imagem = data.imagens[req.url.substring(1)];
    res.writeHead(imagem ? 200 : 404, {'Content-Type': 'image/png'});
    res.end(imagem ? Buffer.from(imagem, 'base64') : '');
}).listen(80, () => console.log('stand-in servers listening on 443 (HTTPS) and 80 (images)'));
